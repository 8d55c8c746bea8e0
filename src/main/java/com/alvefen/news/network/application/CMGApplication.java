package com.alvefen.news.network.application;

import android.app.Application;

/**
 * The app's Application.
 */
public class CMGApplication extends Application {
    private String taboolaSession;

    /**
     * The recommendations session of this run, or null while none is kept.
     */
    public String getTaboolaSession() {
        return taboolaSession;
    }
}
