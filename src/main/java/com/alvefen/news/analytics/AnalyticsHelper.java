package com.alvefen.news.analytics;

import java.util.List;

/**
 * Formats titles, page names and keywords for analytics hits.
 */
public class AnalyticsHelper {

    private AnalyticsHelper() {}

    /**
     * The page name of a screen: "/" + its category path + "/" + its name, lowercased, spaces
     * as dashes. For example ("Local News", "News/Local") gives "/news/local/local-news".
     */
    public static String formatPageTitle(String pageName, String category) {
        String name = trimSlashes(pageName);
        // An empty or null page name adds no trailing part: ("", "News") gives "/news".
        String path = "/" + trimSlashes(category) + (name.isEmpty() ? "" : "/" + name);
        // Each run of whitespace becomes a single dash.
        return path.replaceAll("\\s+", "-");
    }

    /**
     * A title as analytics values carry it: trimmed and lowercased; null gives "".
     */
    public static String formatAnalyticsTitle(String title) {
        return title == null ? "" : title.trim().toLowerCase();
    }

    /**
     * The label of the list a story is opened from: the title with its spaces as dashes.
     */
    public static String formatC13V13(String title) {
        // Case is kept, unlike formatAnalyticsTitle: " Top  Stories " gives "Top-Stories".
        return title == null ? "" : title.trim().replaceAll("\\s+", "-");
    }

    /**
     * Keywords as one value: lowercased and comma-separated; none gives "".
     */
    public static String getKeywords(List<String> keywords) {
        // An empty list also gives "".
        return keywords == null ? "" : String.join(",", keywords).toLowerCase();
    }

    private static String trimSlashes(String value) {
        // Any number of leading and trailing slashes go, inner ones stay: " //News/Local/ " gives
        // "news/local".
        return value == null ? "" : value.trim().replaceAll("^/+|/+$", "").toLowerCase();
    }
}
