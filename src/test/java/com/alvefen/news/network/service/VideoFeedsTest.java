/*
 * Tests the video feed calls. Three data sources are given: one whose path carries a query, one at
 * the root, and a story_videos library URL whose 00000 segment is expected to be replaced by the
 * requested id. Direct-URL library calls and a token file are read as well; the tokens go into a
 * map keyed by site.
 */
package com.alvefen.news.network.service;

import static org.junit.Assert.assertEquals;

import com.alvefen.news.network.entity.config.DataSourceModel.DataSource;

import java.util.List;

import org.junit.Test;

public class VideoFeedsTest extends LocalServerTest {

    @Test
    public void videoFeedsAreReadFromTheirPlaylistsAndLibraries() throws Exception {
        configure("{'name':'bc','baseUrl':'@/bc/','path':'playlist.json?limit=5'},{'name':'anvato','baseUrl':'@/','path':'anv.json'},"
                + "{'name':'story_videos','baseUrl':'@/v/00000/library?fmt=json'}", "");
        serve("/bc/playlist.json", "{'videos':[{'id':'b1'}]}");
        serve("/anv.json", "{'videos':[{'id':'a1'}]}");
        // The file is served at /v/123/library because getBrightcoveVideoFeed("123") puts the id
        // in place of the 00000 segment.
        serve("/v/123/library", "{'entities':[{'video_url':'@/123.m3u8'}]}");
        serve("/bcv/library", "{'videos':[{'url':'@/b.m3u8'}]}");
        serve("/breaking/library", "{'videos':[{'url':'@/live.m3u8'}]}");
        load();
        // Sources keep the configured order: 0 has the playlist path, 1 is anv.json, and 2 is
        // story_videos.
        List<DataSource> sources = ConfigurationManager.getInstance().getDataSourceModel().getDataSource();

        assertEquals("b1", mappingManager.getBrightcoveFeed(sources.get(0)).toBlocking().single().videos.get(0).getId());
        // The path's own query is sent unchanged.
        assertEquals("/bc/playlist.json?limit=5", requested("/bc"));
        assertEquals("a1", mappingManager.getAnvatoFeed(sources.get(1)).toBlocking().single().videos.get(0).getId());
        assertEquals(url("/123.m3u8"), mappingManager.getBrightcoveVideoFeed("123").toBlocking().single().entities.get(0).video_url);
        // The library URL's fmt=json query is kept after the id is put in.
        assertEquals("/v/123/library?fmt=json", requested("/v/"));
        // The dispatcher ignores q=x, so the call still reads /bcv/library.
        assertEquals(url("/b.m3u8"), mappingManager.getBrightcoveVideos(url("/bcv/library?q=x")).toBlocking().single().videos.get(0).getUrl());
        assertEquals(url("/live.m3u8"), mappingManager.getBreakingNewsVideo(url("/breaking/library")).toBlocking().single().videos.get(0).getUrl());
    }

    @Test
    public void tokensAreKeyedBySiteAndALaterSiteReplacesAnEarlierOne() {
        // wfxt appears twice. The later entry, "new", is expected to replace "old" in the map, and
        // wftv gets its own key.
        serve("/bc/tokens.json", "{'data':{'items':[{'site_id':'wfxt','token':'old'},{'site_id':'wftv','token':'t2'},{'site_id':'wfxt','token':'new'}]}}");

        // Here the kill-switch URL is null and the second argument is the token file.
        MappingManager manager = MappingManager.getInstance(new MappingManagerConfig(null, url("/bc/tokens.json")));

        assertEquals("new", manager.getBrightcoveTokens().toBlocking().single().get("wfxt").token);
    }
}
