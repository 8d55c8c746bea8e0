package com.alvefen.news.network.entity.config;

import java.util.List;

/**
 * The sponsored content file: for a feed's data source, the list indexes that get an ad row.
 */
public class SponsoredContentModel {
    private List<SponsoredContent> sponsoredContent;

    public List<SponsoredContent> getSponsoredContent() {
        return sponsoredContent;
    }

    /**
     * One entry per feed, matched by its data source identifier.
     */
    public static class SponsoredContent {
        private String feedDataSourceIdentifier;
        /**
         * Boxed Integers, so the list may hold null entries.
         */
        private List<Integer> adIndexes;
        private String adProviderUrl_android;

        public String getFeedDataSourceIdentifier() {
            return feedDataSourceIdentifier;
        }

        public List<Integer> getAdIndexes() {
            return adIndexes;
        }

        public String getAdProviderUrl_android() {
            return adProviderUrl_android;
        }
    }
}
