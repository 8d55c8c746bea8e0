package com.alvefen.news.network.entity.weather;

/**
 * The weather screen's promotional image ("promo_image") and where it links to.
 */
public class WeatherPromoImageModel {
    /**
     * url is the image to show; link is where a tap on it leads.
     */
    public String url;
    public String link;
}
