/*
 * Tests how MappingManager turns a served feed into CoreItem lists: section, home and header
 * feeds, sponsored rows, filtering, the getCoreItems overloads, media, deep links and breaking
 * news. loadSection sets up a shared scenario. It has a "local" data source reading the given path
 * and an "other" source on the same file that the tests expect to give no items. It adds a
 * navigation item naming "local" with size 3, and sponsored content for "local" at indexes 1 and
 * 7. It returns that navigation item for the feed calls.
 */
package com.alvefen.news.network.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.medley.Entities;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class NewsFeedsTest extends LocalServerTest {
    /**
     * There are four stories. "One" has a tag and an image, "Two" is a video with an image,
     * "Three" has an empty body, and "Four" is a gallery.
     */
    private static final String FEED = "{'stories':[{'type':'story','headline':'One','body':'b1','tags':['ftl-storm'],"
            + "'images':[{'url':'@/1.jpg'}]},{'type':'video','headline':'Two','body':'b2','videos':[{'image':{'url':'@/2.jpg'}}]},"
            + "{'type':'story','headline':'Three','body':''},{'type':'gallery','headline':'Four','body':'b4'}]}";

    private NavigationModel.Item loadSection(String path, String appConfig) {
        configure(source("local", "lakana", path) + "," + source("other", "unknown_cms", "local.json"),
                ",'navigation':'nav.json','sponsored_content':'ads.json'" + appConfig);
        serve("/config/nav.json", "{'sections':[{'items':[{'title':'Local','dataSourceIdentifier':'local','customData':{'size':'3'}}]}]}");
        // Only index 1 falls inside these short lists, so each list gets one sponsored row. Index
        // 7 is past the end and adds nothing.
        serve("/config/ads.json", "{'sponsoredContent':[{'feedDataSourceIdentifier':'local','adIndexes':[1,7],'adProviderUrl_android':'ad'}]}");
        serve("/local.json", FEED);
        load();
        return ConfigurationManager.getInstance().getNavigationModel().getSections().get(0).getItems().get(0);
    }

    private static List<String> titles(List<CoreItem> items) {
        return items.stream().map(CoreItem::getTitle).collect(Collectors.toList());
    }

    @Test
    public void sectionStoriesAreAskedBySizeTrimmedAndGetSponsoredRowsAndAHeader() throws Exception {
        // The configured "?query=20" is expected to become query=3&size=3, taken from the item's
        // customData size.
        List<CoreItem> items = mappingManager.getStoriesWithHeadersByDatasource(loadSection("local.json?query=20", "")).toBlocking().single();

        // Worked case: the four stories are trimmed to size 3, giving One, Two and Three. The
        // sponsored row goes in at story index 1, and the item title, upper-cased as "LOCAL",
        // leads the list.
        assertEquals(Arrays.asList("LOCAL", "One", "***NATIVO***", "Two", "Three"), titles(items));
        CoreItem story = items.get(1);
        // The expected values map type to item class, body to full text, the data source's adTag
        // and source, and the story's first tag.
        assertEquals(Arrays.asList("story", "b1", "/local", "lakana", "ftl-storm"), Arrays.asList(story.getItem_class(),
                story.getFull_text(), story.getAd_tag(), story.getDatasource_source(), story.getTags().get(0)));
        assertTrue(items.get(2).isNativoAd());
        assertEquals(Arrays.asList("/local", "ad"), Arrays.asList(items.get(2).getAd_tag(), items.get(2).getAdProviderUrl()));
        assertEquals("/local.json?query=3&size=3", requested("/local.json"));
    }

    @Test
    public void homeStoriesGetTheirNewsItemsHeaderAndATrailingAdRow() {
        // This adds a home news_items entry and an empty menu for the same data source.
        loadSection("local.json", ",'menu':[],'home':{'news_items':[{'name':'Local','data_source':'local','size':'2'}]}");

        List<CoreItem> items = mappingManager.getStoriesWithHeaders().toBlocking().single();

        // Unlike the section feed, all four stories are expected to stay, and an "**AD**" row is
        // added at the end instead of a sponsored row.
        assertEquals(Arrays.asList("LOCAL", "One", "Two", "Three", "Four", "**AD**"), titles(items));
        // Home items carry the news item's name as menu_name in their extra map.
        assertEquals("Local", items.get(1).getExtra().get("menu_name"));
        assertEquals("/local", items.get(5).getAd_tag());
        assertTrue(mappingManager.getTopNewsFeed(null).toBlocking().single().isEmpty());
    }

    @Test
    public void feedWithHeaderDropsEmptyStoriesBeforeAddingSponsoredRows() {
        List<CoreItem> items = mappingManager.getNewsFeedWithHeader(loadSection("local.json", "")).toBlocking().single();

        // "Three" is dropped for its empty body before the sponsored row goes in at index 1. No
        // size trim happens here, so "Four" stays.
        assertEquals(Arrays.asList("LOCAL", "One", "***NATIVO***", "Two", "Four"), titles(items));
    }

    @Test
    public void filteredStoriesKeepBodiesAndDescriptionsOnlyForStoryWidgets() {
        CoreItem described = new CoreItem("described", null);
        described.setContentDescription("summary");
        List<CoreItem> all = Arrays.asList(new CoreItem("h", "**HEADER**"), new CoreItem("a", "**AD**"), new CoreItem("body", "text"), described);

        // Rows whose second argument is "**HEADER**" or "**AD**" are dropped in both calls.
        // "described" has a null second argument and only a content description, so it is kept
        // only when the flag is true.
        assertEquals(Arrays.asList("body"), titles(mappingManager.getFilteredStories(all, false).toBlocking().single()));
        assertEquals(Arrays.asList("body", "described"), titles(mappingManager.getFilteredStories(all, true).toBlocking().single()));
    }

    @Test
    public void coreItemsInEveryFormAndTheirMediaComeThroughTheSourcesMapper() {
        loadSection("local.json", "");

        List<CoreItem> items = mappingManager.getCoreItems("local").toBlocking().single();
        assertEquals("Top", mappingManager.getCoreItems("local", "Top").toBlocking().single().get(0).getExtra().get("menu_name"));
        // get(3) shows the list still has four items with the "2" argument, each carrying the menu
        // name.
        assertEquals("Top", mappingManager.getCoreItems("local", "2", "Top").toBlocking().single().get(3).getExtra().get("menu_name"));
        assertEquals(4, mappingManager.getCoreItems(mappingManager.getDataSource("local").toBlocking().single()).toBlocking().single().size());
        // The "other" source points at the same file but its source value is expected to give an
        // empty list.
        assertTrue(mappingManager.getCoreItems("other").toBlocking().single().isEmpty());
        // An unknown data source name gives an empty list, not an error.
        assertTrue(mappingManager.getCoreItems("nowhere", 5).toBlocking().single().isEmpty());
        assertEquals(url("/1.jpg"), mappingManager.getCoreImages(items.get(0), null).toBlocking().single().get(0).getUrl());
        assertEquals(url("/2.jpg"), mappingManager.getCoreVideos(items.get(1), null).toBlocking().single().get(0).getImage().getUrl());
        // Changing the item's source is expected to make getCoreImages return null itself rather
        // than an observable, which is why the call is not subscribed.
        items.get(0).setDatasource_source("unknown_cms");
        assertNull(mappingManager.getCoreImages(items.get(0), null));
    }

    @Test
    public void deepLinksAreReadBelowTheDataSourcesPath() {
        // The deep-link path is appended to the source's path "feeds", so the link below is read
        // from /feeds/story/s9.json.
        configure(source("local", "lakana", "feeds"), "");
        serve("/feeds/story/s9.json", "{'stories':[{'headline':'Nine'}]}");
        load();

        assertEquals(Arrays.asList("Nine"), titles(mappingManager.getDeepLinkCoreItems("/story/s9.json", "local").toBlocking().single()));
        assertTrue(mappingManager.getDeepLinkCoreItems("/story/s9.json", "nowhere").toBlocking().single().isEmpty());
    }

    @Test
    public void breakingNewsComesFromItsSourceOrItsNavigationSections() throws Exception {
        // The breaking_news source has no path. Its baseUrl carries a query, and the request is
        // expected at /breaking/ with the query kept.
        configure("{'name':'breaking_news','source':'alerts','baseUrl':'@/breaking?site=wfxt'}," + source("local", "lakana", "local.json"),
                ",'breaking_news':'breaking.json'");
        serve("/breaking/", "{'entities':[{'title':'Alert'}]}");
        serve("/local.json", FEED);
        serve("/config/breaking.json", "{'sections':[{'items':[{'dataSourceIdentifier':'local'}]},{'items':[{'dataSourceIdentifier':'local'}]}]}");
        load();

        // getBreakingNews is cast to Entities to read the entity title.
        assertEquals("Alert", ((Entities) mappingManager.getBreakingNews().toBlocking().single()).entities.get(0).title);
        assertEquals("/breaking/?site=wfxt", requested("/breaking"));
        // Each of the two navigation sections names "local", so two elements are expected.
        assertEquals(2, mappingManager.getBreakingNewsFeed().toList().toBlocking().single().size());
        ConfigurationManager.getInstance().setBreakingNewsNavigationModel(null);
        // Without a breaking-news navigation model, getBreakingNewsFeed returns null rather than
        // an observable.
        assertNull(mappingManager.getBreakingNewsFeed());
    }
}
