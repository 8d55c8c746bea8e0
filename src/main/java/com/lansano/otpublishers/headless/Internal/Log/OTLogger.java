/*
 * Forwards error messages unchanged to Android's Log.e under the caller's tag.
 */
package com.lansano.otpublishers.headless.Internal.Log;

import android.util.Log;

public class OTLogger {

    /**
     * Logs an error message.
     */
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
