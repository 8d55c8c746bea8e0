package com.alvefen.news.entities.core;

import android.view.View;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.List;

/**
 * Posted on the EventBus when a story, video or blog entry is chosen from a list: the list, the
 * chosen position in it, the row's view, the list's analytics label and the ad tag.
 */
public class NewsSelection {
    private int position;
    private List<CoreItem> items;
    private boolean fromList;
    private View view;
    private String c13v13;
    private String adTag;

    /**
     * The list is kept by reference, not copied, and position is not checked against its size.
     */
    public static NewsSelection newInstance(int position, List<CoreItem> items, boolean fromList, View view, String c13v13, String adTag) {
        NewsSelection selection = new NewsSelection();
        selection.position = position;
        selection.items = items;
        selection.fromList = fromList;
        selection.view = view;
        selection.c13v13 = c13v13;
        selection.adTag = adTag;
        return selection;
    }

    public int getPosition() {
        return position;
    }

    public List<CoreItem> getItems() {
        return items;
    }
}
