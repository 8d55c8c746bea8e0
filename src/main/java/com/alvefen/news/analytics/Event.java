package com.alvefen.news.analytics;

import java.util.HashMap;

/**
 * Analytics events.
 */
public class Event {

    /**
     * An event hit: its values, on top of the page values the manager adds.
     */
    public abstract static class NewsEvent {
        /**
         * Nothing here creates this map; each subclass fills it.
         */
        protected HashMap<String, String> valuesMap;

        public abstract HashMap<String, String> getCdValues();
    }
}
