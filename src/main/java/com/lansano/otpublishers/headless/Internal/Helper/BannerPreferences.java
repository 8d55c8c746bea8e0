package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the banner data the SDK keeps in its shared preferences.
 */
public class BannerPreferences {

    private static final String PREFERENCES = "com.lansano.otpublishers.headless.preferences";
    private static final String BANNER_DATA = "BannerData";

    private final Context context;

    public BannerPreferences(Context context) {
        this.context = context;
    }

    /**
     * The stored banner JSON, or null when none is stored.
     */
    public JSONObject getBannerData() throws JSONException {
        // MODE_PRIVATE keeps the file to this app; a missing key gives the null default.
        String data = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(BANNER_DATA, null);
        // Stored text that is not valid JSON throws JSONException to the caller.
        return data == null ? null : new JSONObject(data);
    }
}
