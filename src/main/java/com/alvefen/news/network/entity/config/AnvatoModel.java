/*
 * Holds a feed's name and the videos parsed for it, as public fields.
 */
package com.alvefen.news.network.entity.config;

import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

import java.util.List;

/**
 * A Anvato video feed.
 */
public class AnvatoModel {
    public String name;
    public List<CoreVideo> videos;
}
