package com.mivavik.arcvideo;

import android.app.Activity;

import com.mivavik.arcvideo.cast.ArcCastManager;

/**
 * What the players need of their host: the activity now showing them, and the cast manager (null
 * when the host casts nothing).
 */
public class ArcVideoManager {
  private final Activity currentActivity;
  private final ArcCastManager castManager;

  public ArcVideoManager(Activity currentActivity, ArcCastManager castManager) {
    this.currentActivity = currentActivity;
    this.castManager = castManager;
  }

  public ArcCastManager getCastManager() {
    return castManager;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }
}
