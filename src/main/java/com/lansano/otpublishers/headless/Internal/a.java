package com.lansano.otpublishers.headless.Internal;

public class a {

    /**
     * True for null or empty text.
     */
    public static boolean d(String text) {
        return text == null || text.isEmpty();
    }
}
