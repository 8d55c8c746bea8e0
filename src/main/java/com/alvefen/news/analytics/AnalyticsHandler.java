package com.alvefen.news.analytics;

import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * Hands analytics hits to the Google Analytics tracker that the app sets up at its start.
 */
public class AnalyticsHandler {
    /**
     * Static, so one tracker serves the whole process.
     */
    private static Tracker tracker;

    private AnalyticsHandler() {}

    public static void setTracker(Tracker appTracker) {
        tracker = appTracker;
    }

    public static void submitHashMapAnalytics(Map<String, String> values) {
        // setTracker must have run first; before that tracker is null and this throws a
        // NullPointerException.
        tracker.send(values);
    }
}
