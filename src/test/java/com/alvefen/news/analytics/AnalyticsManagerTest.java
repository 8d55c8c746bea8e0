package com.alvefen.news.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AnalyticsManager manager;

    /** A singleton with a static context: point it at this test's app, emptied. */
    @Before
    public void reset() throws Exception {
        set("mContext", null, app);
        manager = AnalyticsManager.getInstance(app);
        set("currentScreenHashMap", manager, null);
        manager.destroyHistoryStack();
        manager.resetDoubleFire();
    }

    static void set(String name, Object owner, Object value) throws Exception {
        Field field = AnalyticsManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static ScreenViewAnalytics screen(String name, String category, String... values) {
        return new ScreenViewAnalytics() {
            public String pageName() { return name; }
            public String getPrimaryCategory() { return category; }
            public HashMap<String, String> getCdValues() { return map(values); }
        };
    }

    static NewsEvent event(String... values) {
        return new NewsEvent() {
            public HashMap<String, String> getCdValues() { return values == null ? null : map(values); }
        };
    }

    static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static NavigationModel.Item item(String title) {
        return new Gson().fromJson("{'title':'" + title + "'}", NavigationModel.Item.class);
    }

    /** The hits the app's tracker logged. */
    static List<Map<String, String>> hits() {
        List<Map<String, String>> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            Map<String, String> hit = new HashMap<>();
            for (String pair : item.msg.substring(6, item.msg.length() - 1).split(", ")) {
                hit.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            hits.add(hit);
        }
        return hits;
    }

    /** The hit holds these values (null: none). */
    static void has(int hit, String... keysAndValues) {
        Map<String, String> expected = map(keysAndValues);
        Map<String, String> held = new HashMap<>();
        expected.keySet().forEach(key -> held.put(key, hits().get(hit).get(key)));
        assertEquals(expected, held);
    }

    @Test
    public void screenViewReachesTheAppsTrackerWithItsValues() {
        manager.sendScreenViewAnalytics(screen("Local News", "/News/Local/Crime/Court", "&cd9", "crime page"));
        manager.sendScreenViewAnalytics(screen("Weather", "", "&cd1", "provider"));

        has(0, "&t", "screenview", "&tid", "UA-00000000-1", "&cd22", "standalone page", "&cd1", "app",
                "&cd2", "wfxt", "&cd3", "local", "&cd4", "tv", "&cd5", "news", "&cd6", "android", "&cd7",
                "app.acmenews.example", "&cd55", "acmenews", "&cd58", "news", "&cd23", "wfxt", "&cd",
                "/news/local/crime/court/local-news", "&cd8", "app.acmenews.example/news/local/crime/court/local-news",
                "&cd10", "news", "&cd11", "local", "&cd12", "crime", "&cd9", "crime page");
        has(1, "&cd", "/uncategorized/weather", "&cd10", "uncategorized", "&cd27", "/news/local/crime/court/local-news", "&cd1", "provider");
        assertEquals("/uncategorized/weather", manager.getCurrentScreen());
    }

    @Test
    public void repeatedPageOnlyWithOverrideOrReset() {
        manager.sendScreenViewAnalytics(screen("Home", "news"));
        manager.sendScreenViewAnalytics(screen("Sports", "news"));
        manager.sendScreenViewAnalytics(screen("Sports", "news"));
        manager.sendAnalyticEvent(event("&ea", "tap"));
        manager.sendScreenViewAnalytics(screen("Sports", "news"), true);
        manager.resetDoubleFire();
        manager.sendScreenViewAnalytics(screen("Sports", "news"));
        manager.sendScreenViewAnalytics(screen("Home", "news"));

        assertEquals(6, hits().size());
        has(2, "&cd27", "/news/sports"); // the unsent view was pushed
        assertEquals(5, app.getSharedPreferences(UserPreference.PREFERENCES, 0).getInt(UserPreference.APP_RATING_ACTION_COUNT, 0));
    }

    @Test
    public void eventsCopyPageValuesOnRequest() {
        manager.sendScreenViewAnalytics(screen("Home", "news"));
        manager.sendScreenViewAnalytics(screen("Story", "news/local", "&cd10", "News", "&cd14", "article", "&cd2", "x"));
        manager.sendAnalyticEvent(event("&ea", "follow"), true);
        manager.sendAnalyticEvent(event("&ea", "follow"));
        manager.sendAnalyticEvent(event((String[]) null));

        assertEquals(4, hits().size());
        has(2, "&t", "event", "&cd27", "/news/home", "&cd", "/news/local/story", "&cd8", "app.acmenews.example/news/local/story",
                "&cd10", "news", "&cd14", "article", "&cd2", "wfxt", "&ea", "follow");
        has(3, "&cd", "/news/local/story", "&cd8", null, "&ea", "follow");
    }

    @Test
    public void lastScreenReplayedAsResumed() {
        manager.fireLastScreenView(); // nothing sent yet: nothing to replay
        manager.sendScreenViewAnalytics(screen("Story", "News/Local"));
        manager.fireLastScreenView();

        assertEquals(2, hits().size());
        has(1, "&cd", "/news/local/story", "&cd27", "/app-resumed");
        manager.destroyHistoryStack();
        assertEquals("", manager.getCurrentScreen());
    }

    @Test
    public void subSectionCategoryOfItem() throws Exception {
        Method set = ConfigurationManager.class.getDeclaredMethod("setNavigationModel", NavigationModel.class);
        set.setAccessible(true);
        set.invoke(ConfigurationManager.getInstance(), new Gson().fromJson(
                "{'sections':[{'title':'Top','items':[]},{'title':'News','items':[{'title':'Local'}]}]}", NavigationModel.class));
        try {
            assertEquals("News/Local", AnalyticsManager.getSubSectionsCategory(item("Local")));
            assertEquals("uncategorized/Other", AnalyticsManager.getSubSectionsCategory(item("Other")));
            assertEquals("uncategorized", AnalyticsManager.getSubSectionsCategory(new NavigationModel.Item()));
        } finally {
            set.invoke(ConfigurationManager.getInstance(), (Object) null);
        }
    }
}
