package com.lansano.otpublishers.headless.Internal;

public class StringHelper {

    /**
     * True for null or empty text.
     */
    public static boolean isNullOrEmpty(String text) {
        // Whitespace-only text counts as non-empty.
        return text == null || text.isEmpty();
    }
}
