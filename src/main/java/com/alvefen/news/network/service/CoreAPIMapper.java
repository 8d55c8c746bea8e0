package com.alvefen.news.network.service;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

import java.util.List;

import rx.Observable;

/**
 * Reads the feeds of one kind of source into the app's items. MappingManager finds the
 * implementation by the data source's source name (see its convertSourceToClassName); each needs a
 * public no-argument constructor.
 */
public interface CoreAPIMapper {

    /**
     * The stories of the feed that config requests, as items of dataSource; navigationName is the
     * menu the list is shown under.
     */
    Observable<List<CoreItem>> getStories(DataSourceModel.DataSource dataSource, String navigationName, RestManagerConfig config);

    /**
     * Each emission is the whole list, not one image at a time.
     */
    Observable<List<CoreImage>> getImages(CoreItem item);

    /**
     * ArcAPIMapper emits the item's own list, or an empty list, without a request.
     */
    Observable<List<CoreVideo>> getVideos(CoreItem item);

    /**
     * The query parameter that sets how many stories the feed returns.
     */
    String getCountParameter();
}
