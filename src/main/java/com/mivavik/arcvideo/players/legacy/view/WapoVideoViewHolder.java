/*
 * Drives one TrackingTextureVideoView that plays IMA ads and then content, acting as the IMA
 * VideoAdPlayer, the ads listener, the surface listener and the click and seek listener for its
 * own inflated controls. getView must run before anything else and setData before the surface
 * appears; once the texture surface is available, loadContent either requests ads through an
 * AdsControllerImpl or sets the content path, and each onPrepared from the view goes to
 * playContent or, after an ad error, to resetAdState. The shared flags inAd, adLoaded, adError and
 * hasAdTag decide whether a completion ends an ad and switches to content or ends the content and
 * is reported to the WapoVideoViewCommunicator. A single-thread scheduled executor refreshes the
 * timeline while playing, and full screen moves the player container into a dialog with
 * restoreSeek set, so the next playContent seeks back to the position saved when the surface was
 * released.
 */
package com.mivavik.arcvideo.players.legacy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivavik.arcvideo.players.legacy.CommonUtil;
import com.mivavik.arcvideo.players.legacy.LegacyVideoTracker;
import com.mivavik.arcvideo.players.legacy.Logger;
import com.mivavik.arcvideo.players.legacy.ads.AdsControllerImpl;
import com.mivavik.arcvideo.players.legacy.ads.WapoAdsListener;
import com.mivavik.flagship.features.arcvideo.R;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Legacy video player logic. The same view plays both content and IMA ads.
 */
public class WapoVideoViewHolder implements TextureView.SurfaceTextureListener, WapoAdsListener,
        TrackingTextureVideoView.VideoPlayerCallback, VideoAdPlayer,
        TrackingTextureVideoView.CompleteCallback, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {
    /**
     * Period of the fixed-rate timer that calls updateProgress, so the timeline and remaining-time
     * text change about once a second.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int PLAYBACK_PROGRESS_POSITION_REFRESH_INTERVAL_MS = 1000;
    /**
     * Host callbacks; also supplies the Activity that owns the full-screen dialog.
     */
    private final WapoVideoViewCommunicator communicator;
    private ViewGroup playerContainer;
    private TrackingTextureVideoView playerView;
    private TextView titleText;
    private ImageButton volumeButton;
    private ImageButton pipButton;
    private ImageView pauseButton;
    private TextView currentTimeText;
    private SeekBar timeline;
    private ImageView rotateButton;
    private ImageView shareButton;

    private Context context;
    private ViewGroup adLayout;
    private ViewGroup hudLayout;
    private Button skipAdButton;

    private AdsControllerImpl adsController;
    /**
     * Set by the first onSurfaceTextureAvailable and cleared when the surface is destroyed, so
     * content is loaded once per surface.
     */
    private boolean surfaceReady;
    private String adTagUrl;
    private String contentUrl;
    /**
     * Cleared in onContentResumed, so any later loadContent, such as after the surface is
     * recreated, goes straight to the content URL instead of requesting ads again.
     */
    private boolean hasAdTag;
    /**
     * True while the user drags the seek bar; updateSeekProgress then leaves the bar and time text
     * alone so the timer does not move the thumb under the finger.
     */
    private boolean seeking;
    private boolean muted;
    /**
     * Set by setFullScreen and consumed by playContent, which then seeks to savedPosition.
     */
    private boolean restoreSeek;
    private int savedPosition;
    /**
     * Target in milliseconds computed during a drag and applied only when the touch ends.
     */
    private int seekPosition = 0;
    /**
     * adLoaded and adError together let onAdError and onPrepared tell an error before the ad media
     * was set apart from one after it.
     */
    private boolean adLoaded;
    private boolean adError;
    private PlaybackState playState = PlaybackState.PAUSED;
    private Runnable progressUpdater;
    private ScheduledExecutorService progressExecutor;
    /**
     * True while the ad path is active; it decides the onComplete branch, skips content tracking
     * in playContent and hides the HUD.
     */
    private boolean inAd;
    private LegacyVideoTracker tracker = new LegacyVideoTracker();

    public WapoVideoViewHolder(WapoVideoViewCommunicator communicator) {
        this.communicator = communicator;
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // A duration of zero or less means the media is not prepared yet, which IMA expects to
        // receive as VIDEO_TIME_NOT_READY rather than a zero-length progress.
        final int duration = playerView.getDuration();
        return duration <= 0 ? VideoProgressUpdate.VIDEO_TIME_NOT_READY : new VideoProgressUpdate(playerView.getCurrentPosition(), duration);
    }

    public View getView(Context context) {
        this.context = context;

        // Every view lookup and listener below depends on this layout, so other methods that touch
        // these fields must run after getView.
        final View rv = LayoutInflater.from(context).inflate(R.layout.legacy_player, null);
        playerContainer = rv.findViewById(R.id.layout_main);
        playerView = rv.findViewById(R.id.videoView);
        playerView.setSurfaceTextureListener(this);
        playerView.addCallback(this);
        playerView.setCompleteCallback(this);
        titleText = rv.findViewById(R.id.playerTitleText);
        volumeButton = rv.findViewById(R.id.ib_volume);
        volumeButton.setOnClickListener(this);
        pipButton = rv.findViewById(R.id.controls_pip_btn);
        pipButton.setOnClickListener(this);
        pauseButton = rv.findViewById(R.id.controls_pause_btn);
        pauseButton.setOnClickListener(this);
        timeline = rv.findViewById(R.id.time_line);
        timeline.setOnSeekBarChangeListener(this);
        currentTimeText = rv.findViewById(R.id.video_current_time);
        ImageView captionButton = rv.findViewById(R.id.controls_cc_btn);
        shareButton = rv.findViewById(R.id.controls_share_btn);
        shareButton.setOnClickListener(this);
        rotateButton = rv.findViewById(R.id.controls_rotate_btn);
        rotateButton.setOnClickListener(this);
        adLayout = rv.findViewById(R.id.layout_ad);
        hudLayout = rv.findViewById(R.id.layout_hud);
        skipAdButton = rv.findViewById(R.id.button_skipAd);
        skipAdButton.setOnClickListener(this);

        View parent = rv.findViewById(R.id.layout_hud_parent);
        parent.setOnClickListener(this);
        return rv;
    }

    @Override
    public int getVolume() {
        // Reports 0 until getView has created the player view.
        return playerView != null ? playerView.getVolume() : 0;
    }

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        // Marked as loaded even when no media info arrives, so a later onAdError defers to
        // onPrepared instead of resetting at once.
        adLoaded = true;
        if (adMediaInfo != null) {
            // The ad is prepared on the same view as content; its onPrepared then plays it through
            // playContent with inAd set.
            playerView.setVideoPath(adMediaInfo.getUrl());
        }
    }

    @Override
    public void onAdError() {
        Logger.i("onAdError");
        // Sets inAd so the reset below goes through the ad branch of onComplete, stopping the
        // controller and loading content. If the ad media was already set, the reset waits until
        // onPrepared.
        adError = true;
        inAd = true;
        if (!adLoaded) {
            resetAdState();
        }
    }

    @Override
    public void onAdPlay() {
        Logger.i("onAdPlay");
    }

    @Override
    public void onAdPlaybackCompleted() {
        Logger.i("onAdPlaybackCompleted");
        communicator.onAdPlaybackCompleted();
    }

    @Override
    public void onAdPlaybackMidpointReached() {
        // The skip button appears only from the ad's midpoint on.
        setSkipAdVisible(true);
    }

    @Override
    public void onAdPlaybackStarted() {
        Logger.i("onAdPlaybackStarted");

        inAd = true;
        toggleHUDVisibility(false);
        communicator.onAdPlaybackStarted();
    }

    @Override
    public void onClick(View v) {
        // Each branch matches the clicked view's id; the HUD parent branch handles taps on the
        // video area.
        if (v.getId() == R.id.ib_volume) {
            muted = !muted;
            if (muted) {
                volumeButton.setImageResource(R.drawable.mute);
                playerView.mute();
            } else {
                volumeButton.setImageResource(R.drawable.mute_off);
                playerView.unMute();
            }
            communicator.onMute(muted);
        } else if (v.getId() == R.id.button_skipAd) {
            // Skipping ends the ad the same way a natural completion does, so content loads next.
            onComplete();
        } else if (v.getId() == R.id.controls_pip_btn) {
            pipButton.setImageResource(R.drawable.ic_picture_in_picture_alt_white_24dp);
        } else if (v.getId() == R.id.controls_pause_btn) {
            // Toggles between PLAYING and PAUSED. Only the pause path calls updatePlayButton, so
            // only pausing reports to the communicator here.
            if (playState == PlaybackState.PLAYING) {
                pauseButton.setImageResource(R.drawable.mp_media_play);
                if (playerView != null) {
                    playerView.pause();
                }
                updatePlayButton(playState = PlaybackState.PAUSED);
            } else {
                pauseButton.setImageResource(R.drawable.mp_media_pause);
                if (playerView != null) {
                    playerView.start();
                }
                startProgressUpdates();
                playState = PlaybackState.PLAYING;
            }
        } else if (v.getId() == R.id.layout_hud_parent) {
            hudLayout.setVisibility(hudLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() == R.id.controls_rotate_btn) {
            // The flag and icon change before setFullScreen, which may return early without moving
            // the view.
            fullScreen = !fullScreen;
            rotateButton.setImageResource(fullScreen ? R.drawable.ic_full_screen_collapse : R.drawable.ic_full_screen_expand);
            setFullScreen(fullScreen);
        } else if (v.getId() == R.id.controls_share_btn) {
            communicator.onShare();
        }
    }

    @Override
    public void onComplete() {
        Logger.i("onComplete");
        // Runs for both ad and content completion; progress updates and tracking stop before the
        // branch decides what comes next.
        updatePlayButton(playState = PlaybackState.PAUSED);

        stopProgressUpdates();

        tracker.stopVideoTracking();
        if (inAd) {
            inAd = false;
            if (adsController != null) {
                // Stops the ad controller before content is loaded on the same view.
                adsController.stop();
            }
            onContentResumed();
        } else {
            communicator.onPlaybackCompleted();
        }
    }

    @Override
    public void onContentResumed() {
        // A pending ad error consumes this call once and clears the flag; resetAdState clears it
        // beforehand so its own call takes the load branch instead.
        if (adError) {
            adError = false;
        } else {
            setAdLayoutVisible(false);
            toggleHUDVisibility(true);
            // Shows loading until the content's onPrepared reaches playContent.
            communicator.setLoading(true);
            hasAdTag = false;
            loadContent();
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPlay() {
        Logger.i("onPlay");
    }

    @Override
    public void onPlaybackResumed() {
        Logger.i("onPlaybackResumed");
    }

    /**
     * The same view prepares both ad and content media. When an ad error is pending for a loaded
     * ad, the prepared source is dropped through the reset and content is loaded instead of played;
     * the content that the reset loads then plays.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.i("onPrepared");
        if (adError && adLoaded) {
            resetAdState();
        } else {
            playContent();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates from updateSeekProgress also fire this; only user drags compute a
        // seek target.
        if (!fromUser) {
            return;
        }
        final long duration = playerView.getDuration();
        // Treats progress as a percentage; the long duration makes the product long, avoiding int
        // overflow. For example, progress 25 on a 200000 ms video gives pos 50000 and remaining
        // 150000.
        final int pos = (int) (progress * duration / 100L);
        seekPosition = pos;
        final int remaining = (int) duration - pos;
        updateSeekProgress(remaining, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // The seek happens once on release rather than on every drag step.
        playerView.seekTo(seekPosition);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
        // Ignores repeated availability callbacks until the surface is destroyed and surfaceReady
        // is cleared.
        if (surfaceReady) {
            return;
        }
        surfaceReady = true;
        if (playerView != null) {
            playerView.setSurface(new Surface(surface));
        }
        // Starts the ad or content path only now, because the player needs a surface to render
        // into.
        loadContent();
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture; a new one comes with the
     * next onSurfaceTextureAvailable.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.d("onSurfaceTextureDestroyed");
        surfaceReady = false;
        releaseResources();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        // Passed on so the view can adjust its rendering to the new size.
        Logger.i("onSurfaceTextureSizeChanged %d %d", width, height);
        if (playerView != null) {
            playerView.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        Logger.i("playAd");
        // Playback itself starts from onPrepared after loadAd set the ad path; here only the
        // loading indicator and ad flag change.
        communicator.setLoading(false);
        inAd = true;
    }

    /**
     * release is only turned into a pause tap while content plays. The tap toggles play state, so
     * paused content is left as it is.
     */
    @Override
    public void release() {
        Logger.i("release");
        if (!inAd && playState == PlaybackState.PLAYING) {
            pauseButton.performClick();
        }
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {

    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {

    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {

    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {

    }

    /**
     * Release any resources held by this object.
     */
    public void releaseResources() {
        Logger.i("releaseResources");
        // Saves the position before stopping, so a later playContent with restoreSeek set can
        // resume there.
        savedPosition = playerView.getCurrentPosition();
        inAd = false;
        // Stops any ad controller and clears inAd, so a reload after a new surface starts from
        // plain content state.
        if (adsController != null) {
            adsController.stop();
        }
        stopProgressUpdates();
        tracker.stopVideoTracking();
        if (playerView != null) {
            playerView.stopPlayback();
        }
    }

    public void resumeContent() {
        Logger.i("resumeContent");
    }

    @Override
    public boolean canSkipAd() {
        return false;
    }

    @SuppressWarnings("BooleanParameter")
    public void setData(boolean hasAdTag, String contentUrl, String adTagUrl) {
        // Must be called before the surface becomes available, since loadContent reads these
        // values then.
        this.hasAdTag = hasAdTag;
        this.contentUrl = contentUrl;
        this.adTagUrl = adTagUrl;
    }

    public void setHeadline(String title) {
        titleText.setText(title);
    }

    @SuppressWarnings("BooleanParameter")
    public void toggleHUDVisibility(boolean visible) {
        hudLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateProgress() {
        if (playerView == null) {
            return;
        }
        int currentPos = playerView.getCurrentPosition();
        int duration = playerView.getDuration();
        int remaining = duration - currentPos;
        // Integer percentage of the way through; for example, at 30000 ms of 120000 ms progress is
        // 25 and remaining is 90000.
        int progress = currentPos * 100 / (duration);
        updateSeekProgress(remaining, progress);
    }

    private void setFullScreen(boolean fullScreen) {
        // The dialog needs a live Activity, so nothing moves while there is none or it is
        // finishing.
        if (communicator.getActivity() == null || communicator.getActivity().isFinishing()) {
            return;
        }

        if (originalParent == null) {
            // Remembered once so that exiting full screen returns the container to where it first
            // was.
            originalParent = (ViewGroup) playerContainer.getParent();
        }

        // Moving the container detaches its TextureView, which destroys the surface; this flag
        // makes the next playContent return to the saved position.
        restoreSeek = true;

        if (fullScreenDialog == null) {
            // Created once and reused; Back clicks the rotate button first so the flag, icon and
            // container move back before the dialog closes.
            fullScreenDialog = new Dialog(communicator.getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                @Override
                public void onBackPressed() {
                    rotateButton.callOnClick();
                    super.onBackPressed();
                }
            };
        }

        if (fullScreen) {
            // The container must leave its old parent before the dialog can take it, since a view
            // has one parent at a time.
            originalParent.removeView(playerContainer);
            FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            fullScreenParams.gravity = Gravity.CENTER;
            fullScreenDialog.addContentView(playerContainer, fullScreenParams);
            fullScreenDialog.show();
            communicator.onOpenFullScreen();
        } else {
            ((ViewGroup) playerContainer.getParent()).removeView(playerContainer);
            // Removed from the dialog's content parent and added back to the remembered original
            // parent.
            originalParent.addView(playerContainer);
            fullScreenDialog.dismiss();
        }
    }

    private void setSkipAdVisible(boolean visible) {
        skipAdButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            // Raises the button above its siblings so it is not hidden behind the ad UI.
            skipAdButton.bringToFront();
        }
    }

    private void playContent() {
        Logger.i("playContent");
        communicator.setLoading(false);
        if (restoreSeek) {
            restoreSeek = false;
            // Position 0 means nothing was saved, so playback simply starts from where the media
            // is.
            if (savedPosition > 0) {
                playerView.seekTo(savedPosition);
                savedPosition = 0;
            }
        }
        playerView.start();
        // Ads get no content start event or percentage tracking.
        if (!inAd) {
            communicator.onPlaybackStarted();
            tracker.startVideoTracking(new Runnable() {
                @Override
                public void run() {
                    if (tracker != null && communicator != null) {
                        // Sends the percentage the tracker derives from the current position.
                        communicator.onPlaybackPercentageComplete(tracker.trackPercentageComplete(playerView.getCurrentPosition()));
                    }
                }
            }, playerView.getDuration());
        }
        updatePlayButton(playState = PlaybackState.PLAYING);
        // The HUD stays hidden during ads and is shown for content.
        toggleHUDVisibility(!inAd);

        startProgressUpdates();
    }

    private void startProgressUpdates() {
        // A running executor means updates are already scheduled, so repeated calls add no second
        // timer.
        if (progressExecutor == null) {
            Logger.i("startUpdatingPlaybackProgress");
            progressExecutor = Executors.newSingleThreadScheduledExecutor();
            if (progressUpdater == null) {
                progressUpdater = new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                };
            }
            // First update runs immediately, then at the fixed interval, on the executor's thread
            // rather than the UI thread.
            progressExecutor.scheduleAtFixedRate(progressUpdater, 0, PLAYBACK_PROGRESS_POSITION_REFRESH_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressUpdates() {
        Logger.i("stopUpdatingPlaybackProgress");
        if (progressExecutor != null) {
            // A shut-down executor cannot be reused, so both references are dropped and the next
            // start builds new ones.
            progressExecutor.shutdownNow();
            progressExecutor = null;
            progressUpdater = null;
        }
    }

    private void loadContent() {
        Logger.i("loadContent");
        // Ads are requested only when the flag is set and the tag URL is non-empty; otherwise
        // content plays directly.
        if (hasAdTag && !TextUtils.isEmpty(adTagUrl)) {
            requestAds(adTagUrl);
        } else {
            playerView.setVideoPath(contentUrl);
        }
    }

    private void updatePlayButton(PlaybackState state) {
        pauseButton.setImageResource(state == PlaybackState.PLAYING ? R.drawable.mp_media_pause : R.drawable.mp_media_play);
        // Reports paused state with the timeline's current percentage.
        communicator.onPlayPaused(state == PlaybackState.PAUSED, timeline.getProgress());
    }

    private void setAdLayoutVisible(boolean visible) {
        adLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        skipAdButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void requestAds(String adTagUrl) {
        // Passes this as both the ads listener and the video ad player, so IMA drives ad media
        // through this view.
        adsController = new AdsControllerImpl(context, this, this, adLayout);
        // Replaces a case-insensitive "[timestamp]" placeholder in the tag with the current time
        // in milliseconds, so each request carries a fresh value.
        adsController.setAdTagUrl(Uri.parse(adTagUrl.replaceAll("\\[(?i)timestamp]",
                Long.toString(new Date().getTime()))).toString());
        adsController.requestAds();
    }

    private void updateSeekProgress(final int remaining, final int progress) {
        if (!seeking) {
            timeline.setProgress(progress);
            // Posted because updateProgress runs on the executor thread, and the text change must
            // happen on the view's UI thread.
            currentTimeText.post(new Runnable() {
                @Override
                public void run() {
                    currentTimeText.setText(CommonUtil.stringForTime(remaining));
                }
            });
        }
    }

    /**
     * adError is cleared only for the onComplete call, so onComplete's call to onContentResumed
     * takes the branch that loads content. It is then set back, so the next onContentResumed still
     * sees the ad error; with adLoaded cleared, the content's onPrepared plays it.
     */
    private void resetAdState() {
        adError = false;
        onComplete();
        adError = true;
        adLoaded = false;
    }

    private boolean fullScreen;
    private Dialog fullScreenDialog;
    private ViewGroup originalParent;

    private enum PlaybackState {
        PLAYING,
        PAUSED
    }

    /**
     * Callbacks this holder sends to its host about ad and content playback, loading, pause, mute,
     * share and full screen.
     */
    public interface WapoVideoViewCommunicator {
        void onAdPlaybackStarted();

        void onAdPlaybackCompleted();

        void setLoading(boolean isLoading);

        void onPlaybackStarted();

        void onPlaybackCompleted();

        void onPlaybackPercentageComplete(int progress);

        void onPlayPaused(boolean isPaused, int percentage);

        void onOpenFullScreen();

        void onMute(boolean isMuted);

        Activity getActivity();

        void onShare();
    }
}
