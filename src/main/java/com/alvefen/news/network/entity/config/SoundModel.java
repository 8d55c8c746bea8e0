package com.alvefen.news.network.entity.config;

import java.util.List;

/**
 * The alarm sounds the "alarms" data source offers.
 */
public class SoundModel {
    public List<Sound> sounds;

    /**
     * A sound's name and the URL of its audio.
     */
    public static class Sound {
        public String name;
        public String url;
    }
}
