/*
 * Plays one video at a time through a WapoVideoViewHolder and turns the holder's playback
 * callbacks into tracking events sent to the VideoListener. playVideo first checks the manager's
 * cast manager: if a cast session is active, the video goes to the cast session and nothing is
 * shown locally. Otherwise it caches the video's fields, shows loading, attaches the holder's view
 * to the listener's player frame and then passes the ad settings to the holder. The holder reports
 * back through the WapoVideoViewCommunicator methods, each of which builds a TrackingVideoTypeData
 * and forwards it. Many VideoPlayer controls here do nothing and return false, zero or null.
 */
package com.mivavik.arcvideo.players.legacy;

import android.app.Activity;
import android.view.View;

import com.mivavik.arcvideo.ArcVideoManager;
import com.mivavik.arcvideo.cast.ArcCastManager;
import com.mivavik.arcvideo.listeners.ArcKeyListener;
import com.mivavik.arcvideo.listeners.VideoListener;
import com.mivavik.arcvideo.listeners.VideoPlayer;
import com.mivavik.arcvideo.model.ArcVideo;
import com.mivavik.arcvideo.model.TrackingType;
import com.mivavik.arcvideo.model.TrackingTypeData;
import com.mivavik.arcvideo.players.legacy.view.WapoVideoViewHolder;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

/**
 * Acts both as the VideoPlayer seen by the rest of the library and as the communicator the view
 * holder calls back into.
 */
public class PostTvLegacyPlayerImpl implements VideoPlayer, WapoVideoViewHolder.WapoVideoViewCommunicator {
  private final VideoListener listener;
  private final Activity activity;
  private ArcVideoManager manager;
  /**
   * Created lazily on the first attach and kept for later videos; stays null if every playVideo
   * call went to a cast session.
   */
  private WapoVideoViewHolder viewHolder;
  private ArcVideo video;
  private String videoId;
  /**
   * Cached by playVideo and read later by attachViewHolder and onShare, so they reflect the most
   * recent locally played video.
   */
  private String headline;
  private String shareUrl;
  private boolean shouldPlayAds;


  public PostTvLegacyPlayerImpl(Activity activity, ArcVideoManager manager, VideoListener listener) {
    this.activity = activity;
    this.manager = manager;
    this.listener = listener;
  }


  @Override public String getId() {
    return this.videoId;
  }


  @Override public ArcVideo getVideo() {
    return this.video;
  }


  @Override public void pause() {
    // Not used by this player
  }


  @Override public void resume() {
    // Not used by this player
  }


  /**
   * Every child of the player frame is removed before the holder's view is added, so the frame
   * shows only this holder. The headline and HUD state are set after the view is added, and the
   * holder is reused rather than rebuilt on later calls.
   */
  private void attachViewHolder() {
    listener.getPlayerFrame().removeAllViews();
    if (viewHolder == null) {
      viewHolder = new WapoVideoViewHolder(this);
    }
    listener.addVideoView(viewHolder.getView(activity));
    viewHolder.setHeadline(headline);
    viewHolder.toggleHUDVisibility(false);
  }


  @Override public void start() {
    // Not used by this player
  }


  @Override public void stop() {
    // Not used by this player
  }


  @Override public void playVideo(ArcVideo arcVideo) {
    // A null cast manager or one without a session falls through to local playback.
    ArcCastManager castManager = manager.getCastManager();

    if (null != castManager && castManager.hasCastSession()) {
      // Casting starts at position 0L, and the early return leaves video, videoId and the other
      // cached fields holding whatever the previous local call set.
      castManager.doCastSession(arcVideo, 0L);

      return;
    }

    Logger.i("playVideo");
    listener.setIsLoading(true);

    this.video = arcVideo;

    this.videoId = this.video.id;
    this.headline = this.video.headline;
    this.shareUrl = this.video.shareUrl;
    this.shouldPlayAds = this.video.shouldPlayAds;

    // attachViewHolder guarantees viewHolder is non-null before setData is called on it.
    attachViewHolder();
    viewHolder.setData(this.shouldPlayAds, this.videoId, this.video.adTagUrl); //call after addVideoView
  }


  @Override public void playVideos(List<ArcVideo> arcVideo) {
    // Not supported in this player
  }


  @Override public void addVideo(ArcVideo arcVideo) {
    // Not supported in this player
  }


  @Override public void setVolume(float volume) {

  }


  /**
   * Only the holder is released; its view stays in the frame and the cached fields are kept.
   * Before any local playVideo the holder is null and nothing happens.
   */
  @Override public void release() {
    Logger.i("release");
    if (viewHolder != null) {
      viewHolder.release();
    }
  }


  @Override public void seekTo(int progress) {
    // Not used by this player

  }


  @Override public View getOverlay(String id) {
    return null;
  }


  @Override public void removeOverlay(String id) {
  }


  @Override public boolean isPlaying() {
    // Not used by this player
    return false;
  }


  @Override public int getPlaybackState() {
    // Not used by this player
    return 0;
  }


  @Override public void showControls(boolean show) {
    // Not used by this player

  }


  @Override public boolean getPlayWhenReadyState() {
    // Not used by this player
    return false;
  }


  @Override public long getAdType() {
    // Not used by this player
    return 0L;
  }


  @Override public long getCurrentPosition() {
    // Not used by this player
    return 0L;
  }


  @Override public long getCurrentVideoDuration() {
    // Not used by this player
    return 0L;
  }


  @Override public long getCurrentTimelinePosition() {
    // Not used by this player
    return 0L;
  }


  @Override public void setFullscreen(boolean checked) {
    // Not used by this player

  }


  @Override public void setFullscreenUi(boolean isFullscreen) {
    // Not used by this player

  }


  @Override public void setPlayerKeyListener(ArcKeyListener arcKeyListener) {
    // Not used by this player
  }


  @Override public void setFullscreenListener(ArcKeyListener arcKeyListener) {
    // Not used by this player
  }


  @Override public PlayerView getPlayControls() {
    return null;
  }


  @Override public boolean isFullScreen() {
    // Not used by this player
    return false;
  }


  @Override public boolean setCcButtonDrawable(int resId) {
    // Not used by this player
    return false;
  }




  @Override public void pausePlay(boolean isPlaying) {
    // Not used by this player
  }


  @Override public void onActivityResume() {
    // Needs a holder, which exists only after playVideo has taken the local path at least once.
    viewHolder.resumeContent();
  }


  @Override public void onStickyPlayerStateChanged(boolean isSticky) {
    Logger.i("onStickyPlayerStateChanged %b", isSticky);
  }


  @Override public void onOpenFullScreen() {
    listener.onTrackingEvent(TrackingType.ON_OPEN_FULL_SCREEN, new TrackingTypeData.TrackingVideoTypeData());
  }


  /**
   * Pauses the holder reports as not user-initiated produce no event; the reported position is
   * currentTime exactly as passed in.
   */
  @Override public void onPlayPaused(boolean isUserInitiated, int currentTime) {
    if (isUserInitiated) {  // track only when user pauses the video
      TrackingTypeData.TrackingVideoTypeData data = new TrackingTypeData.TrackingVideoTypeData();
      data.setPosition(currentTime);
      data.setArcVideo(getVideo());
      listener.onTrackingEvent(TrackingType.ON_PLAY_PAUSED, data);
    }
  }


  @Override public void setLoading(boolean isLoading) {
    listener.setIsLoading(isLoading);
  }


  @Override public void onMute(boolean isMuted) {
    // Not used by this player
  }


  /**
   * The holder's percentage is forwarded unchanged, for example 50 becomes a
   * VIDEO_PERCENTAGE_WATCHED event with percentage 50.
   */
  @Override public void onPlaybackPercentageComplete(int percentComplete) {
    Logger.d("onPlaybackPercentageComplete %d", percentComplete);

    TrackingTypeData.TrackingVideoTypeData data = new TrackingTypeData.TrackingVideoTypeData();
    data.setPercentage(percentComplete);
    listener.onTrackingEvent(TrackingType.VIDEO_PERCENTAGE_WATCHED, data);
  }


  @Override public void onPlaybackStarted() {
    TrackingTypeData.TrackingVideoTypeData data = new TrackingTypeData.TrackingVideoTypeData();
    data.setArcVideo(getVideo());
    listener.onTrackingEvent(TrackingType.ON_PLAY_STARTED, data);
  }


  @Override public void onPlaybackCompleted() {
    TrackingTypeData.TrackingVideoTypeData data = new TrackingTypeData.TrackingVideoTypeData();
    data.setArcVideo(getVideo());
    listener.onTrackingEvent(TrackingType.ON_PLAY_COMPLETED, data);
  }


  @Override public void onAdPlaybackStarted() {
    listener.onTrackingEvent(TrackingType.AD_PLAY_STARTED, new TrackingTypeData.TrackingVideoTypeData());
  }


  @Override public void onAdPlaybackCompleted() {
    listener.onTrackingEvent(TrackingType.AD_PLAY_COMPLETED, new TrackingTypeData.TrackingVideoTypeData());
  }


  /**
   * The tracking event is sent before the share request; headline and shareUrl come from the last
   * local playVideo and are null if none happened.
   */
  @Override public void onShare() {
    listener.onTrackingEvent(TrackingType.ON_SHARE, new TrackingTypeData.TrackingVideoTypeData());
    listener.onShareVideo(headline, shareUrl);
  }


  /**
   * Returns the manager's current activity, not the activity given to the constructor, which is
   * used only to build the holder's view.
   */
  @Override public Activity getActivity() {
    return manager.getCurrentActivity();
  }


  @Override public boolean isVideoCaptionEnabled() {
    return false;
  }


  @Override public boolean isClosedCaptionTurnedOn() { return false; }


  @Override public boolean isClosedCaptionAvailable() { return false; }


  @Override public boolean enableClosedCaption(boolean shouldEnable) { return false; }


  @Override public void toggleCaptions() {
    //not used in this player
  }
}
