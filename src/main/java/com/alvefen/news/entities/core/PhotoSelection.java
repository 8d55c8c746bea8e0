package com.alvefen.news.entities.core;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.List;

/**
 * Posted on the EventBus when a gallery is chosen from a list: the gallery, the data sources, the
 * list's analytics label and the ad tag; a row click adds the list's other galleries, the
 * position and the category.
 */
public class PhotoSelection {
    private CoreItem item;
    private DataSourceModel dataSourceModel;
    private String c13v13;
    private String adTag;
    private List<CoreItem> allItems;
    private int galleryPosition;
    private String category;

    /**
     * allItems stays null, galleryPosition 0 and category null until their setters run.
     */
    public static PhotoSelection newInstance(CoreItem item, DataSourceModel dataSourceModel, String c13v13, String adTag) {
        PhotoSelection selection = new PhotoSelection();
        selection.item = item;
        selection.dataSourceModel = dataSourceModel;
        selection.c13v13 = c13v13;
        selection.adTag = adTag;
        return selection;
    }

    public CoreItem getItem() {
        return item;
    }

    /**
     * Null unless setAllItems was called.
     */
    public List<CoreItem> getAllItems() {
        return allItems;
    }

    /**
     * Kept by reference, not copied.
     */
    public void setAllItems(List<CoreItem> allItems) {
        this.allItems = allItems;
    }

    public void setGalleryPosition(int galleryPosition) {
        this.galleryPosition = galleryPosition;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Null until set, so getCategory returns null for selections built only by newInstance.
     */
    public void setCategory(String category) {
        this.category = category;
    }
}
