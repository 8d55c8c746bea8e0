package com.alvefen.news.ui;

import android.content.res.Resources;

/** Resources answering value for one bool or string id, as a build with that value would. */
public final class Answering {
    /**
     * value must be a Boolean when id is a bool and a String when it is a string; otherwise the
     * cast fails on lookup. All other ids go to base.
     */
    public static Resources resources(Resources base, int id, Object value) {
        // Built from base's assets, metrics and configuration, so every other lookup resolves as
        // base does.
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int i) {
                return i == id ? (Boolean) value : super.getBoolean(i);
            }

            @Override
            public String getString(int i) {
                return i == id ? (String) value : super.getString(i);
            }
        };
    }
}
