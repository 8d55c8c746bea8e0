/*
 * Sets the operations a host calls on a player. These are: loading one video, a list or an added
 * video; transport controls and seeking; position and duration queries; full-screen state;
 * overlays addressed by id; and closed captions. Only signatures are declared, so call order and
 * state rules come from each implementation.
 */
package com.mivavik.arcvideo.listeners;

import android.view.View;

import com.mivavik.arcvideo.model.ArcVideo;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

/**
 * A player of the SDK, as the host drives it.
 */
public interface VideoPlayer {
  String getId();

  ArcVideo getVideo();

  void pause();

  void resume();

  void start();

  void stop();

  void playVideo(ArcVideo arcVideo);

  void playVideos(List<ArcVideo> arcVideos);

  void addVideo(ArcVideo arcVideo);

  void setVolume(float volume);

  void release();

  void seekTo(int progress);

  View getOverlay(String id);

  void removeOverlay(String id);

  boolean isPlaying();

  int getPlaybackState();

  void showControls(boolean show);

  boolean getPlayWhenReadyState();

  long getAdType();

  long getCurrentPosition();

  long getCurrentVideoDuration();

  long getCurrentTimelinePosition();

  void setFullscreen(boolean checked);

  void setFullscreenUi(boolean checked);

  /**
   * Both listener setters take ArcKeyListener, which declares no methods.
   */
  void setPlayerKeyListener(ArcKeyListener arcKeyListener);

  void setFullscreenListener(ArcKeyListener arcKeyListener);

  PlayerView getPlayControls();

  boolean isFullScreen();

  boolean setCcButtonDrawable(int resId);

  void pausePlay(boolean isPlaying);

  void onActivityResume();

  void onStickyPlayerStateChanged(boolean isSticky);

  boolean isVideoCaptionEnabled();

  boolean isClosedCaptionTurnedOn();

  boolean isClosedCaptionAvailable();

  boolean enableClosedCaption(boolean shouldEnable);

  void toggleCaptions();
}
