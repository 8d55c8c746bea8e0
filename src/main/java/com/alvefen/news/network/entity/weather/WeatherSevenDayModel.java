/*
 * A seven day forecast as a list of days; high, low and precipitation chance are boxed, so missing
 * values read as null.
 */
package com.alvefen.news.network.entity.weather;

import java.util.List;

/**
 * The seven day forecast ("weather.7day").
 */
public class WeatherSevenDayModel {
    public List<Day> days;

    public static class Day {
        public String day;
        public Double high;
        public Double low;
        public Integer precip_chance;
        public String description;
        public String icon;
    }
}
