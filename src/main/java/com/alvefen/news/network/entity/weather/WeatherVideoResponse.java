package com.alvefen.news.network.entity.weather;

import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

import java.util.List;

/**
 * The videos a video library query returns.
 */
public class WeatherVideoResponse {
    /**
     * Filled by getWeatherVideo from "library" under the config's endpoint, unless the config sets
     * its own path.
     */
    public List<CoreVideo> videos;
}
