package com.alvefen.news.network.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.alvefen.news.network.entity.config.ConfigResponse;
import com.alvefen.news.network.entity.config.Menu;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppConfigTest extends LocalServerTest {

    @Test
    public void serverConfigGivesHomeMenuFirstWidgetsItemsScheduleTopStoryAndTabs() {
        // The server lists only News and Sports; the assertions below expect Home to be added in
        // front of them.
        configure("", ",'menu':[{'name':'News'},{'name':'Sports'}],'home':{'widgets':[{'name':'live'},{'name':'traffic','data_source':'b'},"
                + "{'name':'weather'}],'news_items':[{'data_source':'local'}],'top_story':{'data_source':'top'},"
                + "'tabbar':[{'name':'Video'}]},'tvschedule':{'schedule':['News']}");

        // Home comes first and has no items of its own.
        Menu[] menus = mappingManager.getAppConfig().toBlocking().single().menu;
        assertEquals(Arrays.asList("Home", "News", "Sports"), Arrays.stream(menus).map(m -> m.name).collect(Collectors.toList()));
        assertEquals(0, menus[0].items.length);
        assertEquals("b", mappingManager.getWidgetMap().toBlocking().single().get("traffic").data_source);
        assertEquals("local", mappingManager.getHomeNewsItemsConfig().toBlocking().single().data_source);
        assertArrayEquals(new String[]{"News"}, mappingManager.getSchedule().toBlocking().single());
        assertEquals("top", mappingManager.getTopStory().toBlocking().single().data_source);
        assertEquals("Video", mappingManager.getTabBars().toBlocking().single().get(0).name);
    }

    @Test
    public void weatherUrisAreTheBaseUrlsOfTheCitiesDataSources() {
        configure("{'name':'wx_boston','baseUrl':'@/wx/boston.json'},{'name':'wx_salem','baseUrl':'@/wx/salem.json'}",
                ",'menu':[],'weather':{'cities':[{'name':'Salem','data_source':'wx_salem'},{'data_source':'wx_boston'}]}");
        // load() reads data_sources.json, so the cities' data_source names can be resolved to base
        // URLs.
        load();

        assertEquals("Salem", mappingManager.getWeatherConfig().toBlocking().first().name);
        // The URIs follow the order of the cities (Salem, then Boston), not the order of the data
        // sources. A city without a name still yields its URI.
        assertEquals(Arrays.asList(Uri.parse(url("/wx/salem.json")), Uri.parse(url("/wx/boston.json"))),
                mappingManager.getWeatherUris().toList().toBlocking().single());
    }

    @Test
    public void localConfigReadsTheBundledAssetWithNumbersGivenAsText() {
        // No server is involved: this reads the asset bundled with the app.
        ConfigResponse config = mappingManager.getLocalAppConfig(RuntimeEnvironment.getApplication()).toBlocking().single();

        assertEquals("local_news", config.home.news_items[0].data_source);
        // The asset gives the latitude as text. A delta of 0 requires it to parse to exactly
        // 42.36.
        assertEquals(42.36, config.weather.cities[0].latitude, 0);
    }
}
