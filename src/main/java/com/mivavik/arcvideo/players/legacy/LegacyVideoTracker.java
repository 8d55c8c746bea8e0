package com.mivavik.arcvideo.players.legacy;

import android.os.Handler;
import android.os.Looper;

/**
 * Percentage tracking of the legacy and YouTube players: the tracking runnable runs on the main
 * thread at each quarter mark (25, 50 and 75 %) of the duration, counted from the start call, and
 * reads the percentage of the position it sees there.
 */
public class LegacyVideoTracker {
  private static final int QUARTERS = 4;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private long duration;

  /**
   * Replaces any tracking still pending. A duration of zero or less (not known yet) tracks nothing.
   */
  public void startVideoTracking(Runnable runnable, long duration) {
    stopVideoTracking();
    this.duration = duration;
    if (duration <= 0) {
      return;
    }
    for (int quarter = 1; quarter < QUARTERS; quarter++) {
      handler.postDelayed(runnable, duration * quarter / QUARTERS);
    }
  }

  public void stopVideoTracking() {
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * The share of the duration reached at positionMs, 0 to 100.
   */
  public int trackPercentageComplete(long positionMs) {
    return duration <= 0 ? 0 : (int) (positionMs * 100 / duration);
  }
}
