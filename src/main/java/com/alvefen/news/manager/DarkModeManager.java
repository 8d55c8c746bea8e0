package com.alvefen.news.manager;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells whether the app is shown in dark mode, from the night bit of the context's configuration.
 */
public class DarkModeManager {
    private static DarkModeManager sInstance;

    private DarkModeManager() {
    }

    /**
     * Synchronized so that two threads cannot both create an instance.
     */
    public static synchronized DarkModeManager getInstance() {
        if (sInstance == null) {
            sInstance = new DarkModeManager();
        }
        return sInstance;
    }

    public boolean isDarkMode(Context context) {
        // Only the night bits of uiMode are kept; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // both give false.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
