/*
 * Bundles the six separately parsed weather parts for one city into a single holder; its final
 * fields are set only by the constructor, in argument order, and any part may be null because the
 * constructor checks none of them.
 */
package com.alvefen.news.network.entity.weather;

/**
 * One city's weather, put together from the six parts of the weather response.
 */
public class WeatherModel {
    public final WeatherSevenDayModel sevenDay;
    public final WeatherCurrentModel current;
    public final WeatherHourlyModel hourly;
    public final WeatherMetaModel meta;
    public final WeatherPromoImageModel promoImage;
    public final WeatherActiveMetaModel activeMeta;

    public WeatherModel(WeatherSevenDayModel sevenDay, WeatherCurrentModel current, WeatherHourlyModel hourly,
                        WeatherMetaModel meta, WeatherPromoImageModel promoImage, WeatherActiveMetaModel activeMeta) {
        this.sevenDay = sevenDay;
        this.current = current;
        this.hourly = hourly;
        this.meta = meta;
        this.promoImage = promoImage;
        this.activeMeta = activeMeta;
    }
}
