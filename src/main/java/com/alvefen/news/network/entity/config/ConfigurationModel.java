package com.alvefen.news.network.entity.config;

/**
 * The configuration file's names of the other configuration files, relative to it (or full URLs).
 * A configuration with no file named is not loaded.
 */
public class ConfigurationModel {
    /**
     * A null field means that file is not named, and that configuration is then not loaded.
     */
    public String data_sources;
    public String navigation;
    public String killswitch;
    public String home_top_stories;
    public String home_list;
    public String sponsored_content;
    public String home_tab_bar;
    public String shortcuts;
    public String weather_cities;
    public String weather_tab_bar;
    public String schedule;
    public String segments;
    public String onboarding;
    public String video_list;
    public String breaking_news;
}
