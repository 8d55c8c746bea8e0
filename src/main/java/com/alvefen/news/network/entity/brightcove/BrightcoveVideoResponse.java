package com.alvefen.news.network.entity.brightcove;

import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

import java.util.List;

/**
 * The videos a video library query returns.
 */
public class BrightcoveVideoResponse {
    /**
     * Stays null when the parsed response has no videos list.
     */
    public List<CoreVideo> videos;
}
