/*
 * One image of a news item, kept only as its URL string.
 */
package com.alvefen.news.network.entity.newsfeed.core;

public class CoreImage {
    private String url;

    public String getUrl() {
        return url;
    }
}
