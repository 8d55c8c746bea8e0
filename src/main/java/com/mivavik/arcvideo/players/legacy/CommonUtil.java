package com.mivavik.arcvideo.players.legacy;

import java.util.Locale;

public final class CommonUtil {
  private CommonUtil() {
  }

  /**
   * A time in milliseconds as "m:ss", or "h:mm:ss" from one hour up.
   */
  public static String stringForTime(int timeMs) {
    int totalSeconds = timeMs / 1000;
    int hours = totalSeconds / 3600;
    int minutes = totalSeconds / 60 % 60;
    int seconds = totalSeconds % 60;
    return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        : String.format(Locale.US, "%d:%02d", minutes, seconds);
  }
}
