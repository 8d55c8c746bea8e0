/*
 * Starts the app's launcher against the local server through Robolectric. Before each test, start
 * serves a configuration with one data source, a "News" section with a "Local" item of size 5,
 * segments, and a three-story feed. It then builds LocalMainActivity, whose resources answer
 * configuration_base_url with this server, and idles the main looper until the first section's
 * list has at least four rows: a header and the three stories. The tests check headlines, the
 * options menu opening notification settings, taps opening pages, and analytics hits logged under
 * the GAv4 tag.
 */
package com.alvefen.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.network.service.LocalServerTest;
import com.alvefen.news.ui.notifications.SuperNotificationsControlsFragment;
import com.squareup.picasso.PicassoProvider;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends LocalServerTest {
    /** The launcher, built with this server as the news server. */
    public static class LocalMainActivity extends MainActivity {
        /**
         * Static because Robolectric builds the activity itself. It must be set before
         * buildActivity.
         */
        static String newsServer;
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once and cached, so every call returns the same Resources. Only
            // configuration_base_url is answered with newsServer; every other id falls through to
            // the real resources.
            return resources != null ? resources
                    : (resources = Answering.resources(super.getResources(), R.string.configuration_base_url, newsServer));
        }
    }

    private ActivityController<LocalMainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // The image library's content provider is registered before the activity starts loading
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        serve("/config/configuration.json", "{'data_sources':'ds.json','navigation':'nav.json','segments':'seg.json'}");
        serve("/config/ds.json", "{'dataSource':[" + source("local", "lakana", "feed.json") + "]}");
        serve("/config/nav.json", "{'sections':[{'title':'News','items':[{'title':'Local','dataSourceIdentifier':'local','customData':{'size':'5'}}]}]}");
        serve("/config/seg.json", "{'segments':[{'title':'Breaking','tag':'b','items':[{'title':'Local','tag':'b_l'}]}]}");
        serve("/feed.json", "{'stories':[{'type':'story','headline':'Park','body':'b','url':'@/park','section':'/news','tags':['ftl-route_9']},"
                + "{'type':'story','headline':'Road','body':'b','url':'@/road'},{'type':'gallery','headline':'Photos','body':'b','url':'@/photos'}]}");
        LocalMainActivity.newsServer = url("/");
        AnalyticsManager.getInstance(null).resetDoubleFire();
        controller = Robolectric.buildActivity(LocalMainActivity.class).setup();
        activity = controller.get();
        // Each pass idles the main looper and looks up the fragment shown in android.R.id.content.
        // The loop stops once the list has four children and fails after 10 seconds. The sleep
        // leaves time for network results to arrive.
        for (long end = System.currentTimeMillis() + 10000; list == null || list.getChildCount() < 4; Thread.sleep(10)) {
            assertTrue("the list shows", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            list = shown() == null ? null : (RecyclerView) shown().getView();
        }
    }

    @After
    public void stop() {
        controller.pause().stop();
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void startLoadsTheConfigurationAndShowsTheFirstSectionsStories() {
        // Child 0 is the section header, so the headlines start at child 1.
        assertEquals("Park", list.getChildAt(1).<TextView>findViewById(R.id.story_headline).getText().toString());
        assertEquals("Road", list.getChildAt(2).<TextView>findViewById(R.id.story_headline).getText().toString());
    }

    @Test
    public void theMenuOpensTheNotificationSettings() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Notification settings", menu.getItem(0).getTitle().toString());
        assertTrue(menu.performIdentifierAction(menu.getItem(0).getItemId(), 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown() instanceof SuperNotificationsControlsFragment);
        // The two rows are the "Breaking" segment header and its "Local" item.
        assertEquals(2, shown().getView().<ViewGroup>findViewById(R.id.segments_list).getChildCount());
    }

    @Test
    public void aTapOnAStoryBelowTheHeaderOrOnAGalleryOpensItsPage() {
        // Child 2 is "Road" and child 3 is the gallery "Photos". Each tap is expected to start
        // ACTION_VIEW on the item's url.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent story = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + url("/road"), story.getAction() + " " + story.getDataString());

        list.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url("/photos"), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSectionReportsItsScreenViewAndAFollowCarriesItsPageName() {
        // This taps the follow text on "Park", whose tag ftl-route_9 is expected to appear as
        // "route 9" in the event label.
        list.getChildAt(1).<TextView>findViewById(R.id.ftl_text).performClick();

        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        assertTrue(hits.toString(), hits.stream().anyMatch(hit -> hit.msg.contains("&cd=/news/local,") && hit.msg.contains("&t=screenview")));
        // The follow hit is the last one logged, since the screen view is logged while the list
        // loads, before the click.
        String follow = hits.get(hits.size() - 1).msg;
        assertTrue(follow, follow.contains("&cd=/news/local,") && follow.contains("&el=tv: app: follow the lead: route 9"));
    }
}
