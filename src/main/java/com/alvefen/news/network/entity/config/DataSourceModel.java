package com.alvefen.news.network.entity.config;

import java.util.List;

/**
 * The data sources file: where each named feed is fetched from and which mapper reads it.
 */
public class DataSourceModel {
    private List<DataSource> dataSource;

    /**
     * Null when the data sources file has no list.
     */
    public List<DataSource> getDataSource() {
        return dataSource;
    }

    /**
     * baseUrl and path say where the feed is fetched; source names the mapper that reads it.
     */
    public static class DataSource {
        private String name;
        private String source;
        private String baseUrl;
        private String path;
        private String adTag;

        public String getName() {
            return name;
        }

        public String getSource() {
            return source;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getPath() {
            return path;
        }

        /**
         * Each data source carries its own ad tag.
         */
        public String getAdTag() {
            return adTag;
        }
    }
}
