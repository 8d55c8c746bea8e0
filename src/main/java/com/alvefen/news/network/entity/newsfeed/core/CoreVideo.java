package com.alvefen.news.network.entity.newsfeed.core;

/**
 * A video of a story or a video feed: its stream URL and poster image.
 */
public class CoreVideo {
    /**
     * Gson sets these fields when a feed is parsed; any of them is null when the feed leaves it
     * out.
     */
    private String id;
    private String title;
    private String url;
    private CoreImage image;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public CoreImage getImage() {
        return image;
    }
}
