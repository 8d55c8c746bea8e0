package com.alvefen.news.network.entity.weather;

/**
 * Where and when the observation was made ("weather.current.metadata").
 */
public class WeatherMetaModel {
    public String city;
    public String state;
    /**
     * Doubles read through DoubleTypeAdapter, so numeric strings are accepted.
     */
    public Double latitude;
    public Double longitude;
    public String updated;
}
