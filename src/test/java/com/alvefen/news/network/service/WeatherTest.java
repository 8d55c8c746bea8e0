/*
 * Tests the weather calls. getWeatherData reads each URL in a list, getWeather reads one URL, and
 * getWeatherVideo reads the named data source's library. Around getWeatherData the test subscribes
 * itself to the default EventBus and counts WeatherExceptionEvents. A city file without its parts
 * is expected to give a null element and one event, while a missing file through getWeather gives
 * an error.
 */
package com.alvefen.news.network.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvefen.news.network.entity.weather.WeatherModel;
import com.alvefen.news.network.event.WeatherExceptionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

public class WeatherTest extends LocalServerTest {
    /**
     * Supplies every part the model is expected to read: current observation and metadata, hourly,
     * 7day, activemet and promo_image.
     */
    private static final String WEATHER = "{'weather':{'current':{'observation':{'temperature':41},"
            + "'metadata':{'city':'Boston'}},'hourly':{'hours':[{'temperature':40}]},'7day':{'days':[{'high':45}]}},"
            + "'activemet':{'active':true},'promo_image':{'url':'promo.jpg'}}";
    private final List<WeatherExceptionEvent> events = new ArrayList<>();

    /**
     * This is called only while the instance is registered on the default EventBus.
     */
    @Subscribe
    public void onWeatherException(WeatherExceptionEvent event) {
        events.add(event);
    }

    @Test
    public void weatherDataReadsEachCityOrGivesNullAndAnEvent() {
        configure("{'name':'weather_current_conditions','baseUrl':'@/wx/'}", "");
        load();
        // The city files are served after load. That works because the dispatcher looks up files
        // at request time.
        serve("/wx/boston.json", WEATHER);
        serve("/wx/salem.json", "{'weather':{}}");
        // Registered only for the getWeatherData call, so the instance is not left on the shared
        // default bus.
        EventBus.getDefault().register(this);

        List<WeatherModel> models = mappingManager.getWeatherData(Arrays.asList(url("/wx/boston.json"), url("/wx/salem.json")))
                .toList().toBlocking().single();
        EventBus.getDefault().unregister(this);

        WeatherModel boston = models.get(0);
        assertEquals(Arrays.asList(41.0, "Boston", 40.0, 45.0, true, "promo.jpg"), Arrays.asList(boston.current.temperature,
                boston.meta.city, boston.hourly.hours.get(0).temperature, boston.sevenDay.days.get(0).high, boston.activeMeta.active, boston.promoImage.url));
        // Salem's empty weather object gives a null element, which RxJava 1's toList keeps, and
        // the single event.
        assertNull(models.get(1));
        assertEquals(1, events.size());
    }

    @Test
    public void weatherFromAUrlIsReadOrFailsWithoutItsParts() {
        serve("/wx/boston.json", WEATHER);

        assertEquals("Boston", mappingManager.getWeather(url("/wx/boston.json")).toBlocking().single().meta.city);
        // materialize turns the error into a notification, so first() can check it without
        // throwing.
        assertTrue(mappingManager.getWeather(url("/wx/missing.json")).materialize().toBlocking().first().isOnError());
    }

    @Test
    public void weatherVideoComesFromItsDataSourcesLibrary() throws Exception {
        configure("{'name':'wx_video','baseUrl':'@/videos/weather/library?tag=forecast'}", "");
        serve("/videos/weather/library", "{'videos':[{'title':'Forecast'}]}");
        load();

        assertEquals("Forecast", mappingManager.getWeatherVideo("wx_video").toBlocking().single().videos.get(0).getTitle());
        // The library path keeps the source's tag=forecast query.
        assertEquals("/videos/weather/library?tag=forecast", requested("/videos"));
    }
}
