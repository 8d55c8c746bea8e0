package com.alvefen.news.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's preferences and counters, kept in shared preferences.
 */
public class UserPreference {
    public static final String PREFERENCES = "user_preferences";
    public static final String APP_RATING_ACTION_COUNT = "app_rating_action_count";

    private final SharedPreferences preferences;

    private UserPreference(Context context) {
        // Uses the application context, so the wrapper never holds on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A view of the preferences of the given context's application (they are cached by Android).
     */
    public static UserPreference getInstance(Context context) {
        // A new wrapper on every call; all of them read and write the same named preferences.
        return new UserPreference(context);
    }

    /**
     * Counts one more user action towards asking for an app rating.
     */
    public void incrementAppRatingActionCount() {
        // A missing count reads as 0, so the first call stores 1; apply() writes to disk in the
        // background.
        preferences.edit().putInt(APP_RATING_ACTION_COUNT, preferences.getInt(APP_RATING_ACTION_COUNT, 0) + 1).apply();
    }
}
