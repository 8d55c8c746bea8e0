/*
 * An hourly forecast as a list of hours; temperature and precipitation chance are boxed, so absent
 * values stay null.
 */
package com.alvefen.news.network.entity.weather;

import java.util.List;

/**
 * The hourly forecast ("weather.hourly").
 */
public class WeatherHourlyModel {
    public List<Hour> hours;

    public static class Hour {
        public String time;
        public Double temperature;
        public Integer precip_chance;
        public String description;
        public String icon;
    }
}
