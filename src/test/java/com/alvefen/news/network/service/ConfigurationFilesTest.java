/*
 * Tests how MappingManager reads the app's configuration file and the files it names, all served
 * by the local server from LocalServerTest. Each test calls configure to serve configuration.json
 * and data_sources.json, serves the named files, and then calls getConfiguration before any call
 * that reads those files. The assertions check four things: the order of the loaded results, the
 * models kept on the shared ConfigurationManager, how many requests reached the server, and what a
 * failing file does to the files listed after it.
 */
package com.alvefen.news.network.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvefen.news.network.entity.killswitch.KillSwitchResult;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConfigurationFilesTest extends LocalServerTest {
    private final ConfigurationManager configurationManager = ConfigurationManager.getInstance();

    @Test
    public void allConfigurationsLoadInOrderAndAreKept() {
        // The navigation entry is relative, so it is fetched under /config/. The '@' in the
        // killswitch entry becomes the server's URL through serve, so that file is fetched from
        // /ks/version.json instead.
        configure(source("local", "lakana", "local.json"), ",'navigation':'nav/navigation.json','killswitch':'@/ks/version.json'");
        serve("/config/nav/navigation.json", "{'sections':[{'items':[{'title':'Local'}]}]}");
        serve("/ks/version.json", "{'minimum_version':'8.0'}");

        mappingManager.getConfiguration(configurationManager).toBlocking().single();
        // The kill-switch result is expected at index 2, the third entry after data_sources and
        // navigation, so results follow the order of the configuration file's entries.
        List<Object> loaded = mappingManager.getAllConfigurations(configurationManager).toList().toBlocking().single();

        assertEquals("8.0", ((KillSwitchResult) loaded.get(2)).minimum_version);
        assertEquals("local", configurationManager.getDataSourceModel().getDataSource().get(0).getName());
        assertEquals("Local", configurationManager.getNavigationModel().getSections().get(0).getItems().get(0).getTitle());
    }

    @Test
    public void newsAppConfigurationsAreKeptAndUnnamedFilesSkipped() {
        configure("", ",'segments':'segments.json','sponsored_content':'sponsored.json','breaking_news':'breaking.json','video_list':'videos.json'");
        serve("/config/segments.json", "{'segments':[{'items':[{'tag':'wx_alerts'}]}]}");
        serve("/config/sponsored.json", "{'sponsoredContent':[{'adIndexes':[3]}]}");
        serve("/config/breaking.json", "{'sections':[]}");
        serve("/config/videos.json", "{}");

        load();

        assertEquals("wx_alerts", configurationManager.getSegmentsModel().getSegments().get(0).getItems().get(0).getTag());
        assertEquals(Arrays.asList(3), configurationManager.getSponsoredContentModel().getSponsoredContent().get(0).getAdIndexes());
        assertTrue(configurationManager.getBreakingNewsNavigationModel().getSections().isEmpty());
        // Six requests are expected: configuration.json, data_sources.json and the four named
        // files. Keys the configuration leaves out, such as navigation and killswitch, cause no
        // request.
        assertEquals(6, server.getRequestCount());
    }

    @Test
    public void aFailingFileStopsTheFilesAfterIt() {
        // missing.json is never served, so the dispatcher answers it with 404.
        configure("", ",'navigation':'missing.json','killswitch':'version.json'");
        serve("/config/version.json", "{}");
        mappingManager.getConfiguration(configurationManager).toBlocking().single();

        List<Object> loaded = mappingManager.getAllConfigurations(configurationManager)
                .onErrorResumeNext(e -> rx.Observable.just("error")).toList().toBlocking().single();

        assertEquals("error", loaded.get(1));
        // The three requests are configuration.json, data_sources.json and missing.json, so
        // version.json, listed after the failing file, is never fetched.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void sectionConfigurationsComeFromTheirDataSources() {
        // Both entries use '@/' as their baseUrl, so home.json and alarms.json are read from the
        // server root, not from /config/.
        configure(source("home", "lakana", "home.json") + "," + source("alarms", "lakana", "alarms.json"), "");
        serve("/home.json", "{'sections':[{'title':'Top'}]}");
        serve("/alarms.json", "{'sounds':[{'name':'Chime'}]}");
        load();

        assertEquals("Top", mappingManager.getHomeScreenConfiguration().toBlocking().single().getSections().get(0).getTitle());
        assertEquals("Chime", mappingManager.getSoundConfiguration().toBlocking().single().sounds.get(0).name);
        // No galleries data source is configured, so the galleries observable is expected to
        // complete with no items.
        assertTrue(mappingManager.getGalleriesConfiguration().toList().toBlocking().single().isEmpty());
    }
}
