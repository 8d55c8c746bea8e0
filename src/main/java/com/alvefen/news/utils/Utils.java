package com.alvefen.news.utils;

import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follow-the-lead ("ftl-") tags of the stories and the set of followed ones.
 */
public class Utils {
    public static final String FTL_PREFIX = "ftl-";
    /** The followed tags in the default preferences. */
    public static final String TAGS_KEY = "tags";

    /**
     * Replaced as a whole by setTags with a copy, so later changes to the caller's set don't reach
     * it.
     */
    private static Set<String> tags = new HashSet<>();

    public static boolean hasFTLTag(List<String> tags) {
        return getFTLTag(tags) != null;
    }

    /**
     * The first tag that starts with "ftl-", or null.
     */
    public static String getFTLTag(List<String> tags) {
        for (String tag : tags) {
            // Null entries are skipped, and the prefix is case-sensitive: "FTL-x" is not a follow
            // tag.
            if (tag != null && tag.startsWith(FTL_PREFIX)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * The tag as a reader sees it: "ftl-route_9" gives "Route 9".
     */
    public static String formatFTLTagDisplay(String tag) {
        // Every "ftl-" is removed, and capitalize only raises first letters: "ftl-NEW_york" gives
        // "NEW York".
        return WordUtils.capitalize(tag.replace(FTL_PREFIX, "").replace("_", " "));
    }

    /**
     * Adds tag to the followed set and stores the set.
     */
    public static void addFTLTag(HashSet<String> followed, String tag, SharedPreferences.Editor editor) {
        followed.add(tag);
        // A copy is stored so that later changes to followed don't alter the set handed to the
        // editor; apply writes in the background.
        editor.putStringSet(TAGS_KEY, new HashSet<>(followed)).apply();
    }

    /**
     * Removes tag from the followed set and stores the set.
     */
    public static void deleteFTLTag(HashSet<String> followed, String tag, SharedPreferences.Editor editor) {
        followed.remove(tag);
        editor.putStringSet(TAGS_KEY, new HashSet<>(followed)).apply();
    }

    /**
     * The followed tags as the lists last changed them.
     */
    public static void setTags(Set<String> followed) {
        tags = new HashSet<>(followed);
    }

    /**
     * text with its first letter upper-cased: "local news" gives "Local news".
     */
    public static String capitalizeFirst(String text) {
        // null gives null.
        return StringUtils.capitalize(text);
    }
}
