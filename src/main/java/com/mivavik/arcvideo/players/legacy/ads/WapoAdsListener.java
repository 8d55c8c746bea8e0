package com.mivavik.arcvideo.players.legacy.ads;

/**
 * What the ads controller tells the legacy player about the IMA ads.
 */
public interface WapoAdsListener {
  void onAdError();

  /** The ads pause the content: an ad is about to play. */
  void onAdPlay();

  void onAdPlaybackStarted();

  void onAdPlaybackMidpointReached();

  void onAdPlaybackCompleted();

  /** The ads are done (or failed): the content goes on. */
  void onContentResumed();

  boolean canSkipAd();
}
