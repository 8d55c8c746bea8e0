/*
 * Sections, their items, and each item's data source identifier and customData are reachable only
 * through getters; nothing in this class writes the private fields.
 */
package com.alvefen.news.network.entity.config;

import java.util.List;
import java.util.Map;

/**
 * A navigation file: sections of items, each item naming the data source of its feed.
 */
public class NavigationModel {
    private List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }

    public static class Section {
        private String title;
        private List<Item> items;

        public String getTitle() {
            return title;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    public static class Item {
        private String title;
        private String dataSourceIdentifier;
        private Map<String, Object> customData;

        public String getTitle() {
            return title;
        }

        public String getDataSourceIdentifier() {
            return dataSourceIdentifier;
        }

        /**
         * Values are typed Object, so readers must check or cast each entry by its key; nothing
         * here sets the map, so it can be null.
         */
        public Map<String, Object> getCustomData() {
            return customData;
        }
    }
}
