package com.alvefen.news.analytics.interfaces;

import java.util.HashMap;

/**
 * A screen that reports its views: its name, category and own dimension values.
 */
public interface ScreenViewAnalytics {
    String pageName();

    /**
     * The dimension values this screen adds to its view hit.
     */
    HashMap<String, String> getCdValues();

    String getPrimaryCategory();
}
