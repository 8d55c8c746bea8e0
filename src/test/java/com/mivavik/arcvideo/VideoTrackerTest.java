/*
 * Robolectric tests for VideoTracker, driven by a real ExoPlayer playing silence and by a
 * CastPlayer. RxJava's computation scheduler is swapped for a TestScheduler, so the tracker's
 * clock moves only when play advances it. Play moves the main looper and that clock together one
 * second at a time, keeping player position and tracker ticks in step. The ExoPlayer test also
 * checks the server-side ad-insertion calls against a MockWebServer. The CastPlayer test checks
 * that a live tracker reports only the start.
 */
package com.mivavik.arcvideo;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Looper;

import com.mivavik.arcvideo.model.AdInsertionUrls;
import com.mivavik.arcvideo.util.TrackingHelper;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.NoSampleRenderer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.source.SilenceMediaSource;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class VideoTrackerTest {
  /**
   * %1$s becomes the server's base URL. The single ad's impression is due at 10 s and its complete
   * at 100 s, so 95 s of play reaches only the impression.
   */
  private static final String ADS = "{\"ads\":[{\"adId\":\"a1\",\"durationInSeconds\":30,"
      + "\"startTimeInSeconds\":10,\"trackingEvents\":["
      + "{\"eventType\":\"impression\",\"beaconUrls\":[\"%1$sbeacon/impression\"],\"startTimeInSeconds\":10},"
      + "{\"eventType\":\"complete\",\"beaconUrls\":[\"%1$sbeacon/complete\"],\"startTimeInSeconds\":100}]}]}";
  private final TestScheduler ticks = new TestScheduler();
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  @After public void resetTicks() {
    // Restores the real schedulers so other tests are not left on the test clock.
    RxJavaHooks.reset();
  }

  private VideoTracker track(RecordingVideoListener listener, Player player, TrackingHelper helper,
      boolean isLive) {
    // The hook goes in before getInstance so the tracker's observable, built and subscribed here,
    // uses the test clock.
    RxJavaHooks.setOnComputationScheduler(scheduler -> ticks);
    VideoTracker tracker = VideoTracker.getInstance(listener, player, helper, isLive, activity);
    tracker.getObs().subscribe();
    return tracker;
  }

  private void play(int seconds) {
    for (int i = 0; i < seconds; i++) {
      // Each second idles the main looper, where ExoPlayer plays, and then advances the tracker's
      // clock.
      ShadowLooper.idleMainLooper(1, SECONDS);
      ticks.advanceTimeBy(1, SECONDS);
    }
  }

  @Test public void exoPlayerGetsStartQuartersAndItsAdBeaconsOnce() throws Exception {
    final MockWebServer server = new MockWebServer();
    server.setDispatcher(new Dispatcher() {
      @Override public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        // /session returns the tracking URL and /tracking/1 returns the ad list; any other path,
        // such as a beacon, gets an empty body.
        return new MockResponse().setBody(path.equals("/session") ? "{\"trackingUrl\":\"/tracking/1\"}"
            : path.equals("/tracking/1") ? String.format(ADS, server.url("/")) : "");
      }
    });
    ExoPlayer player = new ExoPlayer.Builder(RuntimeEnvironment.getApplication(),
        (handler, video, audio, text, metadata) -> new Renderer[] {new NoSampleRenderer() {
          @Override public String getName() {
            return "none";
          }

          @Override public void render(long positionUs, long elapsedRealtimeUs) {
          }
        }}).setPlaybackLooper(Looper.getMainLooper()).build();
    // 120,000,000 µs is 120 s. After 95 s, about 79% has played, so 25, 50 and 75 are reported but
    // not completion.
    player.setMediaSource(new SilenceMediaSource(120_000_000L));
    player.prepare();
    player.play();
    RecordingVideoListener listener = new RecordingVideoListener();
    track(listener, player, new TrackingHelper(new AdInsertionUrls(null,
        server.url("/").toString(), server.url("/session").toString())), false);

    play(95);

    assertEquals(asList("ON_PLAY_STARTED", "VIDEO_PERCENTAGE_WATCHED 25",
        "VIDEO_PERCENTAGE_WATCHED 50", "VIDEO_PERCENTAGE_WATCHED 75"), listener.events);
    assertEquals("POST /session", requestLine(server.takeRequest(5, SECONDS)));
    assertEquals("GET /tracking/1", requestLine(server.takeRequest(5, SECONDS)));
    assertEquals("GET /beacon/impression", requestLine(server.takeRequest(5, SECONDS)));
    // No request within 300 ms shows the impression beacon went out once and the complete beacon
    // never did.
    assertNull(server.takeRequest(300, MILLISECONDS));
    server.shutdown();
  }

  private static String requestLine(RecordedRequest request) {
    return request.getMethod() + " " + request.getPath();
  }

  @Test public void castPlayerGetsStartAndQuartersButLiveOnlyTheStart() {
    CastPlayer player = new CastPlayer();
    // Clipping to 60 s sets the duration. After 50 s, about 83% has played, so the VOD tracker
    // reports all three quarters.
    player.setMediaItem(new MediaItem.Builder().setUri("https://media.example/v.m3u8")
        .setClippingConfiguration(new MediaItem.ClippingConfiguration.Builder()
            .setEndPositionMs(60_000).build()).build());
    player.prepare();
    player.play();
    RecordingVideoListener vod = new RecordingVideoListener();
    RecordingVideoListener live = new RecordingVideoListener();
    track(vod, player, new TrackingHelper(null), false);
    // Both trackers watch the same player; the live one is expected to report nothing after the
    // start.
    track(live, player, new TrackingHelper(null), true);

    play(50);

    assertEquals(asList("ON_PLAY_STARTED", "VIDEO_PERCENTAGE_WATCHED 25",
        "VIDEO_PERCENTAGE_WATCHED 50", "VIDEO_PERCENTAGE_WATCHED 75"), vod.events);
    assertEquals(asList("ON_PLAY_STARTED"), live.events);
  }
}
