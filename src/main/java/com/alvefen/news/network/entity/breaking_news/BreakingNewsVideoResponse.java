package com.alvefen.news.network.entity.breaking_news;

import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

import java.util.List;

/**
 * The videos a video library query returns.
 */
public class BreakingNewsVideoResponse {
    /**
     * Stays null when the parsed response has no videos list.
     */
    public List<CoreVideo> videos;
}
