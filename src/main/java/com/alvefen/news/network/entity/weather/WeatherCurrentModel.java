/*
 * One current weather observation; the numbers are boxed Doubles, so a missing value stays null
 * rather than zero.
 */
package com.alvefen.news.network.entity.weather;

/**
 * The current observation ("weather.current.observation").
 */
public class WeatherCurrentModel {
    public Double temperature;
    public Double feels_like;
    public Double humidity;
    public Double wind_speed;
    public String wind_direction;
    public String description;
    public String icon;
}
