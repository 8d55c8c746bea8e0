/*
 * Same shape as the other video feed holder: a name and its videos.
 */
package com.alvefen.news.network.entity.config;

import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

import java.util.List;

/**
 * A Brightcove video feed.
 */
public class BrightcoveModel {
    public String name;
    public List<CoreVideo> videos;
}
