/*
 * Checks the recommendation calls against a base URL ending in "/rec/". getTabula sends the passed
 * session as user.session and parses the response into a result. postTabulaNotifyVisible then
 * posts that result's id and session back.
 */
package com.alvefen.news.network.service;

import static org.junit.Assert.assertEquals;

import com.alvefen.news.network.application.CMGApplication;
import com.alvefen.news.network.entity.taboola.TaboolaResult;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;

public class RecommendationsTest extends LocalServerTest {

    @Test
    public void recommendationsAreAskedForTheStoryAndTheirVisibilityIsPosted() throws Exception {
        serve("/rec/recommendations.get", "{'id':'r1','session':'s1','list':[{'name':'Next'}]}");
        serve("/rec/recommendations.notify-visible", "");

        TaboolaResult result = mappingManager.getTabula(new CMGApplication(), url("/rec/"), "mobile", "key", "2", "text", "true",
                "text", "story1", "http://news/story1", "session0", "below", "device1").toBlocking().single();
        mappingManager.postTabulaNotifyVisible(url("/rec/"), "mobile", "key", result.id, result.session).toBlocking().single();

        assertEquals("Next", result.list.get(0).name);
        // Both calls block in turn, so takeRequest returns the get request first and the notify
        // POST second.
        assertEquals("session0", server.takeRequest().getRequestUrl().queryParameter("user.session"));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("s1", post.getRequestUrl().queryParameter("response.session"));
    }
}
