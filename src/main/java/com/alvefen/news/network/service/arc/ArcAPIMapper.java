/*
 * Maps the news server's story feed into the app's items. getStories fetches the feed through
 * RestApiManager's shared get and turns each story into a CoreItem in feed order. Each item is
 * tagged with the data source's ad tag, source and name, plus the menu name. Because images and
 * videos arrive inside each story, getImages and getVideos make no request and just emit what the
 * item already holds.
 */
package com.alvefen.news.network.service.arc;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.service.CoreAPIMapper;
import com.alvefen.news.network.service.RestApiManager;
import com.alvefen.news.network.service.RestManagerConfig;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Reads the news server's story feeds (source "lakana"): {"stories": [...]}, each story with its
 * type ("story", "video", "gallery", ...), headline, body, summary, dates, byline, url, section
 * path, vendor, tags, keywords, images and videos. Galleries and videos carry their media inline.
 */
public class ArcAPIMapper implements CoreAPIMapper {
    /**
     * Returned by getCountParameter as the query name that limits how many stories come back.
     */
    private static final String COUNT_PARAMETER = "size";
    /**
     * Key in the item's extra map under which the menu name is stored.
     */
    private static final String MENU_NAME = "menu_name";

    /**
     * Gson fills these classes by field name, so each name has to match the feed's JSON key
     * exactly.
     */
    static class Feed {
        List<Story> stories;
    }

    static class Story {
        String id;
        String type;
        String headline;
        String body;
        String summary;
        String published;
        String updated;
        String byline;
        String url;
        String section;
        String vendor;
        List<String> tags;
        List<String> keywords;
        List<CoreImage> images;
        List<CoreVideo> videos;
        /**
         * A primitive, so a story without this key reads as false.
         */
        boolean has_video;
    }

    @Override
    public Observable<List<CoreItem>> getStories(DataSourceModel.DataSource dataSource, String navigationName, RestManagerConfig config) {
        return RestApiManager.getInstance().get(config, null, Feed.class).map(feed -> {
            List<CoreItem> items = new ArrayList<>();
            // A feed without a stories list maps to an empty list instead of an error.
            if (feed.stories != null) {
                for (Story story : feed.stories) {
                    items.add(toCoreItem(story, dataSource, navigationName));
                }
            }
            return items;
        });
    }

    /**
     * A null dataSource makes this mapping throw inside map, ending the stream in onError.
     */
    private static CoreItem toCoreItem(Story story, DataSourceModel.DataSource dataSource, String navigationName) {
        CoreItem item = new CoreItem(story.headline, story.body);
        item.setItem_class(story.type);
        item.setContentId(story.id);
        item.setContentDescription(story.summary);
        item.setPub_date(story.published);
        item.setUpdateDate(story.updated);
        item.setAuthor(story.byline);
        item.setCanonical_url(story.url);
        item.setCategoriesString(story.section);
        item.setContentVendor(story.vendor);
        item.setTags(story.tags);
        item.setVideoKeywords(story.keywords);
        item.setImages(story.images);
        item.setVideos(story.videos);
        item.setShouldGetVideos(story.has_video);
        item.setAd_tag(dataSource.getAdTag());
        item.setDatasource_source(dataSource.getSource());
        item.setDatasourceIdentifier(dataSource.getName());
        item.getExtra().put(MENU_NAME, navigationName);
        return item;
    }

    @Override
    public Observable<List<CoreImage>> getImages(CoreItem item) {
        // Null media become a new empty list, so subscribers never receive null; otherwise the
        // item's own list is emitted.
        return Observable.just(item.getImages() != null ? item.getImages() : new ArrayList<>());
    }

    @Override
    public Observable<List<CoreVideo>> getVideos(CoreItem item) {
        return Observable.just(item.getVideos() != null ? item.getVideos() : new ArrayList<>());
    }

    @Override
    public String getCountParameter() {
        return COUNT_PARAMETER;
    }
}
