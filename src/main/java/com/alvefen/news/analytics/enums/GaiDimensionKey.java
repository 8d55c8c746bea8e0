package com.alvefen.news.analytics.enums;

/**
 * Google Analytics custom dimensions; the number in each name is the dimension's index.
 */
public enum GaiDimensionKey {
    CD1_SITE_MEDIUM,
    CD2_SITE_ID,
    CD3_SITE_METRO,
    CD4_SITE_TYPE,
    CD5_SITE_FORMAT,
    CD6_SITE_VERSION,
    CD7_SITE_DOMAIN,
    CD8_PAGE_URL,
    CD9_PAGE_TITLE,
    CD10_PAGE_CATEGORY,
    CD11_PAGE_SUB_CATEGORY,
    CD12_PAGE_SUB_SUB_CATEGORY,
    CD14_PAGE_CONTENT_TYPE,
    CD15_PAGE_CONTENT_ID,
    CD16_PAGE_MELVILLE_ID,
    CD17_PAGE_PUBLISH_DATE,
    CD18_PAGE_UPDATE_DATE,
    CD19_PAGE_AUTHOR,
    CD20_CONTENT_VENDOR,
    CD22_CONTENT_PAGE_TYPE,
    CD23_CONTENT_ORIGINATING_SITE,
    CD25_CONTENT_ORIGINATING_CMS,
    CD26_CONTENT_ORIGINATING_CONTENT_ID,
    CD27_CONTENT_PREVIOUS_PAGE_NAME,
    CD29_CONTENT_KEYWORDS,
    /**
     * CD55_APP_VENDOR and CD55_SITE_VENDOR both give index 55 and so the same map key.
     */
    CD55_APP_VENDOR,
    CD55_SITE_VENDOR,
    CD56_APP_INTERACTION,
    CD58_SITE_FORMAT_2;

    /**
     * The dimension's index.
     */
    public int getKey() {
        // Reads the digits between "CD" and the first underscore: CD27_CONTENT_PREVIOUS_PAGE_NAME
        // gives 27. A constant not named "CD<n>_..." makes parseInt throw.
        return Integer.parseInt(name().substring(2, name().indexOf('_')));
    }

    /**
     * The dimension's key in a hit's map.
     */
    public String getMapKey() {
        // For example CD9_PAGE_TITLE gives "&cd9".
        return "&cd" + getKey();
    }
}
