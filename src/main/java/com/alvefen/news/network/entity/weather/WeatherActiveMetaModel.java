package com.alvefen.news.network.entity.weather;

/**
 * The station's active weather notice ("activemet"), shown while active.
 */
public class WeatherActiveMetaModel {
    /**
     * False when the member is missing, since a primitive keeps its default.
     */
    public boolean active;
    public String title;
    public String message;
    public String url;
}
