package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer (not served): the members the SDK
 * calls. The stand-in service behind it is {@link YouTubePlayerSupportFragment}.
 */
public interface YouTubePlayer {
  void loadVideo(String videoId);

  void seekToMillis(int milliseconds);

  int getCurrentTimeMillis();

  int getDurationMillis();

  void setPlaybackEventListener(PlaybackEventListener listener);

  void pause();

  void release();

  interface Provider {
    void initialize(String developerKey, OnInitializedListener listener);
  }

  interface OnInitializedListener {
    void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

    void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
  }

  interface PlaybackEventListener {
    void onPlaying();

    void onPaused();

    void onStopped();

    void onBuffering(boolean isBuffering);

    void onSeekTo(int newPositionMillis);
  }
}
