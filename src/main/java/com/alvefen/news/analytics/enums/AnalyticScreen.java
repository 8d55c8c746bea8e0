package com.alvefen.news.analytics.enums;

/**
 * A screen of the analytics history: its raw category and name, and its formatted page name.
 */
public class AnalyticScreen {
    public final String primaryCategory;
    public final String pageName;
    /**
     * All fields are final, so an entry does not change once it is in the history.
     */
    public final String formattedPageUrl;

    public AnalyticScreen(String primaryCategory, String pageName, String formattedPageUrl) {
        this.primaryCategory = primaryCategory;
        this.pageName = pageName;
        this.formattedPageUrl = formattedPageUrl;
    }
}
