package com.mivavik.arcvideo.players;

import android.util.Log;
import android.view.View;

import com.mivavik.arcvideo.listeners.ArcKeyListener;
import com.mivavik.arcvideo.listeners.VideoListener;
import com.mivavik.arcvideo.listeners.VideoPlayer;
import com.mivavik.arcvideo.model.ArcVideo;
import com.mivavik.arcvideo.model.TrackingType;
import com.mivavik.arcvideo.model.TrackingTypeData;
import com.mivavik.arcvideo.players.legacy.LegacyVideoTracker;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.List;

/**
 * Plays one YouTube video through a YouTubePlayerSupportFragment. Most transport, caption and
 * fullscreen calls are no-ops, and the getters return zero, false or null.
 */
public class YouTubePlayerImpl implements VideoPlayer {
  private final static String TAG = "YouTubePlayerImpl";
  private final VideoListener listener;
  private final YouTubePlayerSupportFragment fragment;
  private YouTubePlayer youTubePlayer;
  private ArcVideo video;
  private String videoId;
  private LegacyVideoTracker videoTracker;
  private Runnable trackingRunnable;


  public YouTubePlayerImpl(VideoListener listener) {
    this.listener = listener;
    // The fragment is created once here and reused for every playVideo call. It is added to and
    // removed from the host through the listener.
    this.fragment = YouTubePlayerSupportFragment.newInstance();
  }


  @Override public String getId() {
    return this.videoId;
  }


  @Override public ArcVideo getVideo() {
    return this.video;
  }


  @Override public void pause() {
    //not used in this player
  }


  @Override public void resume() {
    //not used in this player
  }


  @Override public void start() {
    //not used in this player
  }


  @Override public void stop() {
    //not used in this player
  }


  @Override public void playVideo(final ArcVideo arcVideo) {
    // These are set before initialization finishes, so getId and getVideo answer as soon as
    // playVideo returns, even if initialization later fails.
    this.video = arcVideo;
    this.videoId = arcVideo.id;

    listener.addVideoFragment(fragment);
    fragment.initialize("YOUR_YOUTUBE_API_KEY",
        new YouTubePlayer.OnInitializedListener() {
          @Override
          public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            // The player, tracker and listeners are set up only on a fresh initialization. On a
            // restored one the existing player is left as is, and youTubePlayer keeps its prior
            // value, which may be null.
            if (!wasRestored) {
              youTubePlayer = player;
              youTubePlayer.loadVideo(videoId);
              // startPos is narrowed to int milliseconds. Values above Integer.MAX_VALUE (about
              // 24.8 days) would wrap.
              youTubePlayer.seekToMillis((int) arcVideo.startPos);

              videoTracker = new LegacyVideoTracker();
              // The callbacks below use this player's own tracker: release clears the field, and a
              // late stop or pause callback may still arrive afterwards.
              final LegacyVideoTracker tracker = videoTracker;

              trackingRunnable = new Runnable() {
                @Override public void run() {
                  // The null checks are needed because release clears both fields while a
                  // scheduled run may still fire afterwards.
                  if ((null != videoTracker) && (null != youTubePlayer)) {
                    TrackingTypeData.TrackingVideoTypeData data = new TrackingTypeData.TrackingVideoTypeData();
                    data.setPercentage(videoTracker.trackPercentageComplete(youTubePlayer.getCurrentTimeMillis()));
                    listener.onTrackingEvent(TrackingType.VIDEO_PERCENTAGE_WATCHED, data);
                  }
                }
              };

              player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override public void onPlaying() {
                  listener.onTrackingEvent(TrackingType.ON_PLAY_STARTED, new TrackingTypeData.TrackingVideoTypeData());
                  // Tracking restarts on every onPlaying, including after a pause, since onPaused
                  // and onStopped both stop it.
                  videoTracker.startVideoTracking(trackingRunnable, youTubePlayer.getDurationMillis());
                }


                @Override public void onBuffering(boolean b) {

                }


                @Override public void onStopped() {
                  TrackingTypeData.TrackingVideoTypeData data = new TrackingTypeData.TrackingVideoTypeData();
                  // The percentage field gets the share watched (0 to 100), the position the
                  // current time in milliseconds.
                  data.setPercentage(tracker.trackPercentageComplete(player.getCurrentTimeMillis()));
                  data.setPosition(player.getCurrentTimeMillis());

                  listener.onTrackingEvent(TrackingType.ON_PLAY_COMPLETED, data);
                  tracker.stopVideoTracking();
                }


                @Override public void onSeekTo(int i) {

                }


                @Override public void onPaused() {
                  TrackingTypeData.TrackingVideoTypeData data = new TrackingTypeData.TrackingVideoTypeData();
                  data.setPercentage(tracker.trackPercentageComplete(player.getCurrentTimeMillis()));
                  data.setPosition(player.getCurrentTimeMillis());

                  listener.onTrackingEvent(TrackingType.ON_PLAY_PAUSED, data);
                  tracker.stopVideoTracking();
                }
              });
            }
          }


          // Failure is ignored. youTubePlayer stays null, so release only removes the fragment.
          @Override
          public void onInitializationFailure(YouTubePlayer.Provider provider,
                                              YouTubeInitializationResult errorReason) {
          }
        });
  }


  @Override public void playVideos(List<ArcVideo> arcVideos) {
    //not supported in this player
  }


  @Override public void addVideo(ArcVideo arcVideo) {
    //not supported in this player
  }


  @Override public void setVolume(float volume) {
    //not used in this player
  }


  /**
   * The fragment is removed even when no player exists or the player calls throw. This is why
   * removal sits outside the try.
   */
  @Override public void release() {
    if (null != youTubePlayer) {
      try {
        youTubePlayer.pause();
        youTubePlayer.release();
        // The fields are cleared only if both pause and release succeed. After an exception they
        // still point at the old player.
        youTubePlayer = null;
        videoTracker = null;
      } catch (Exception e) {
        Log.d(TAG, "YouTube Error", e);
      }
    }

    listener.removeVideoFragment(fragment);
  }


  @Override public void seekTo(int progress) {
    //not used in this player
  }


  @Override public View getOverlay(String id) {
    return null;
  }


  @Override public void removeOverlay(String id) {

  }


  @Override public boolean isPlaying() {
    //not used in this player
    return false;
  }


  @Override public int getPlaybackState() {
    //not used in this player
    return 0;
  }


  @Override public void showControls(boolean show) {
    //not used in this player
  }


  @Override public boolean getPlayWhenReadyState() {
    //not used in this player
    return false;
  }


  @Override public long getAdType() {
    //not used in this player
    return 0;
  }


  @Override public long getCurrentPosition() {
    //not used in this player
    return 0;
  }


  @Override public long getCurrentVideoDuration() {
    //not used in this player
    return 0;
  }


  @Override public long getCurrentTimelinePosition() {
    //not used in this player
    return 0;
  }


  @Override public void setFullscreen(boolean checked) {
    //not used in this player
  }


  @Override public void setFullscreenUi(boolean checked) {
    //not used in this player

  }


  @Override public void setPlayerKeyListener(ArcKeyListener arcKeyListener) {
    //not used in this player
  }


  @Override public void setFullscreenListener(ArcKeyListener arcKeyListener) {
    //not used in this player
  }


  @Override public PlayerView getPlayControls() {
    return null;
  }


  @Override public boolean isFullScreen() {
    //not used in this player
    return false;
  }


  @Override public boolean setCcButtonDrawable(int resId) {
    //not used in this player

    return false;
  }



  @Override public void pausePlay(boolean isPlaying) {
    //not used in this player
  }


  @Override public void onActivityResume() {
    //not used in this player
  }


  @Override public void onStickyPlayerStateChanged(boolean isSticky) {
    //not used in this player
  }


  @Override public boolean isVideoCaptionEnabled() {
    //not used in this player
    return false;
  }


  @Override public boolean isClosedCaptionTurnedOn() {
    //not used in this player
    return false;
  }


  @Override public boolean isClosedCaptionAvailable() {
    //not used in this player
    return false;
  }


  @Override public boolean enableClosedCaption(boolean shouldEnable) {
    //not used in this player
    return false;
  }


  @Override public void toggleCaptions() {
    //not used in this player
  }
}
