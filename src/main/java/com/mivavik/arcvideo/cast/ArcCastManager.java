package com.mivavik.arcvideo.cast;

import com.mivavik.arcvideo.model.ArcVideo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ext.cast.CastPlayer;

/**
 * Hands videos to the cast device while it has a cast session.
 */
public class ArcCastManager {
  private final CastPlayer castPlayer;

  public ArcCastManager(CastPlayer castPlayer) {
    this.castPlayer = castPlayer;
  }

  public boolean hasCastSession() {
    return castPlayer.isCastSessionAvailable();
  }

  /**
   * Plays the video on the cast device from positionMs; the video's id is its media URL.
   */
  public void doCastSession(ArcVideo video, long positionMs) {
    castPlayer.setMediaItem(MediaItem.fromUri(video.id), positionMs);
    castPlayer.prepare();
    castPlayer.play();
  }
}
