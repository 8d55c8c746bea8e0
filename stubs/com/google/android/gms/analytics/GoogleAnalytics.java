// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics): the served 8.4.0
// needs play-services-basement 8.4.0, which cannot live beside the basement 18.x that Firebase
// and IMA need. Called members only; its trackers send nothing off this machine.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
