/*
 * Exercises the legacy player on Robolectric with a 40,000 ms media file. It covers plain playback
 * with percentage tracking, handing a stream to the cast player when a cast session is reported,
 * IMA ad events with the fallback to content after an ad error, and the on-screen controls. Each
 * test starts playback, makes the surface ready, then advances the main looper's clock so the
 * player's posted work runs.
 */
package com.mivavik.arcvideo.players.legacy;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivavik.arcvideo.ArcVideoManager;
import com.mivavik.arcvideo.RecordingVideoListener;
import com.mivavik.arcvideo.cast.ArcCastManager;
import com.mivavik.arcvideo.model.ArcVideo;
import com.mivavik.arcvideo.players.legacy.ads.AdsControllerImpl;
import com.mivavik.arcvideo.players.legacy.view.TrackingTextureVideoView;
import com.mivavik.flagship.features.arcvideo.R;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ext.cast.CastPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PostTvLegacyPlayerImplTest {
  private static final String CONTENT = "https://media.example/content.mp4";
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final RecordingVideoListener listener = new RecordingVideoListener();
  private final CastPlayer castPlayer = new CastPlayer();
  /**
   * Read by the overriding hasCastSession below, so a test flips it to route the next playVideo to
   * castPlayer.
   */
  private boolean castSession;
  /**
   * Set by surfaceReady; click finds controls through this view's current parent.
   */
  private TrackingTextureVideoView view;
  private final PostTvLegacyPlayerImpl player = new PostTvLegacyPlayerImpl(activity,
      new ArcVideoManager(activity, new ArcCastManager(castPlayer) {
        @Override public boolean hasCastSession() {
          return castSession;
        }
      }), listener);

  @Before public void media() {
    // Registers the content URL as 40,000 ms of media with no preparation delay, so the 25, 50 and
    // 75 percent marks fall at 10,000, 20,000 and 30,000 ms.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CONTENT),
        new ShadowMediaPlayer.MediaInfo(40_000, 0));
  }

  /** The host's window gives the player view its surface. */
  private TrackingTextureVideoView surfaceReady() {
    view = listener.frame.findViewById(R.id.videoView);
    // The texture listener is called directly with a 640 by 360 surface; each test does this after
    // playVideo has put the view in listener.frame.
    view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    return view;
  }

  /** Clicks a view of the player, wherever its container is now. */
  private void click(int id) {
    ((View) view.getParent()).findViewById(id).performClick();
  }

  @Test public void playsContentWithTrackingOrHandsItToTheCastSession() {
    player.playVideo(new ArcVideo(CONTENT, "Headline"));
    assertEquals("Headline",
        ((TextView) listener.frame.findViewById(R.id.playerTitleText)).getText().toString());
    surfaceReady();
    // Forty-five seconds pass the 40-second end, so every mark and the completion are recorded.
    ShadowLooper.idleMainLooper(45, SECONDS);

    assertEquals(asList("ON_PLAY_STARTED", "VIDEO_PERCENTAGE_WATCHED 25",
        "VIDEO_PERCENTAGE_WATCHED 50", "VIDEO_PERCENTAGE_WATCHED 75", "ON_PLAY_PAUSED",
        "ON_PLAY_COMPLETED"), listener.events);

    castSession = true;
    player.playVideo(new ArcVideo("https://media.example/cast.m3u8"));
    assertEquals(Uri.parse("https://media.example/cast.m3u8"),
        castPlayer.getCurrentMediaItem().localConfiguration.uri);
    assertTrue(castPlayer.isPlaying());
    // Still the six content events: playback on the cast player adds none.
    assertEquals(6, listener.events.size());
  }

  @Test public void requestsImaAdsReportsThemAndFallsBackToContentOnError() throws Exception {
    player.playVideo(new ArcVideo(CONTENT, "Headline", null, 0, true,
        "https://ads.example/tag?correlator=[timestamp]&t=[TimeStamp]"));
    surfaceReady();
    AdsControllerImpl ads = (AdsControllerImpl) field(field(player, "viewHolder"), "adsController");
    assertTrue(((String) field(ads, "adTagUrl")).matches("https://ads.example/tag\\?correlator=\\d+&t=\\d+"));

    ads.onAdEvent(event(AdEvent.AdEventType.STARTED));
    ads.onAdEvent(event(AdEvent.AdEventType.COMPLETED));
    // The error event carries no AdError; the expected events still show content starting after
    // it.
    ads.onAdError(new AdErrorEvent() {
      @Override public AdError getError() {
        return null;
      }

      @Override public Object getUserRequestContext() {
        return null;
      }
    });
    // Runs the queued tasks without moving the clock.
    ShadowLooper.idleMainLooper();

    assertEquals(asList("AD_PLAY_STARTED", "AD_PLAY_COMPLETED", "ON_PLAY_PAUSED", "ON_PLAY_STARTED"),
        listener.events);
  }

  @Test public void hudMutesPausesSeeksGoesFullScreenSharesAndReleaseKeepsThePause() {
    player.playVideo(new ArcVideo(CONTENT, "Headline", "https://news.example/v"));
    surfaceReady();
    ShadowLooper.idleMainLooper(2, SECONDS);

    click(R.id.ib_volume);
    assertEquals(0, view.getVolume());
    click(R.id.controls_pause_btn);
    ShadowLooper.idleMainLooper(2, SECONDS);
    // Two seconds played before the pause, and two paused seconds leave the position there.
    assertEquals(2_000, view.getCurrentPosition());
    SeekBar timeline = ((View) view.getParent()).findViewById(R.id.time_line);
    SeekBar.OnSeekBarChangeListener seek = shadowOf(timeline).getOnSeekBarChangeListener();
    seek.onStartTrackingTouch(timeline);
    // A touch to 50 on the timeline lands at 20,000 ms, half of 40,000, once tracking stops.
    seek.onProgressChanged(timeline, 50, true);
    seek.onStopTrackingTouch(timeline);
    ShadowLooper.idleMainLooper();
    assertEquals(20_000, view.getCurrentPosition());
    click(R.id.controls_rotate_btn);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    click(R.id.controls_share_btn);
    player.release();
    ShadowLooper.idleMainLooper(2, SECONDS);
    // Two seconds after release the position is unchanged, so release keeps the paused state.
    assertEquals(20_000, view.getCurrentPosition());

    // Mute and seek record no event; the share text is the headline, a space and the share URL.
    assertEquals(asList("ON_PLAY_STARTED", "ON_PLAY_PAUSED", "ON_OPEN_FULL_SCREEN", "ON_SHARE"),
        listener.events);
    assertEquals("Headline https://news.example/v", listener.shared);
  }

  /**
   * Reads a field declared on the owner's exact class, not an inherited one; a missing name throws
   * NoSuchFieldException.
   */
  private static Object field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  /**
   * Builds an ad event that has only a type; its ad and ad data are null.
   */
  private static AdEvent event(AdEvent.AdEventType type) {
    return new AdEvent() {
      @Override public AdEventType getType() {
        return type;
      }

      @Override public Ad getAd() {
        return null;
      }

      @Override public Map<String, String> getAdData() {
        return null;
      }
    };
  }
}
