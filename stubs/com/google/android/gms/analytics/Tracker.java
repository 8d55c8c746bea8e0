// Stand-in for Google Analytics' Tracker (play-services-analytics, see GoogleAnalytics.java):
// stamps each hit with its tracking id and writes it to the log instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    public static final String TAG = "GAv4";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(params);
        hit.put("&tid", trackingId);
        Log.i(TAG, "Hit: " + hit);
    }
}
