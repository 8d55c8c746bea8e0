package com.alvefen.news.network.application;

import android.app.Application;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.FirebaseApp;
import com.urbanairship.UAirship;

/**
 * The app's Application.
 */
public class CMGApplication extends Application {
    private String taboolaSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Analytics: the tracker that AnalyticsHandler sends hits to, and Firebase (its options
        // are resources).
        AnalyticsHandler.setTracker(GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
        FirebaseApp.initializeApp(this);
        // Push: the user gets notifications (the stories' follow tags and the notification
        // settings go to the channel's tags).
        UAirship.takeOff(this, airship -> airship.getPushManager().setUserNotificationsEnabled(true));
    }

    /**
     * The recommendations session of this run, or null while none is kept.
     */
    public String getTaboolaSession() {
        // Nothing in this class assigns it, so the value is null unless set elsewhere.
        return taboolaSession;
    }
}
