/*
 * Mirrors the configuration document with public fields: menus, a home section (widgets, news
 * items, a top story and tab bar entries), a TV schedule and weather cities. Most entries pair a
 * name with a data_source key.
 */
package com.alvefen.news.network.entity.config;

/**
 * The app configuration served at the configuration base URL and path (and bundled as local.json).
 */
public class ConfigResponse {
    public Menu[] menu;
    public Home home;
    public TvSchedule tvschedule;
    public Weather weather;

    public static class Home {
        public Widget[] widgets;
        public NewsItem[] news_items;
        public HomeTopStory top_story;
        public TabBar[] tabbar;

        public static class NewsItem {
            public String name;
            public String data_source;
            public String size;
        }

        public static class HomeTopStory {
            public String name;
            public String data_source;
        }

        public static class TabBar {
            public String name;
            public String data_source;
        }
    }

    public static class TvSchedule {
        public String[] schedule;
    }

    public static class Weather {
        public City[] cities;

        public static class City {
            public String name;
            public String data_source;
            /**
             * A boxed Double lets a city have no coordinates (null) instead of 0.0.
             */
            public Double latitude;
            public Double longitude;
        }
    }
}
