package com.mivavik.arcvideo.players.legacy;

import android.util.Log;

import java.util.Locale;

/**
 * The legacy player's log, with String.format arguments.
 */
public final class Logger {
  private static final String TAG = "ArcVideoSDK";

  private Logger() {
  }

  public static void i(String format, Object... args) {
    Log.i(TAG, String.format(Locale.US, format, args));
  }

  public static void d(String format, Object... args) {
    Log.d(TAG, String.format(Locale.US, format, args));
  }
}
