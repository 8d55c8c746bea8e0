/*
 * Drives the YouTube player through one session on the main looper's clock: an 80,000 ms video
 * starts at 20,000 ms, pauses halfway, then resumes to the end. It checks the tracking events the
 * listener records, and that release empties the listener's hosted list.
 */
package com.mivavik.arcvideo.players;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivavik.arcvideo.RecordingVideoListener;
import com.mivavik.arcvideo.model.ArcVideo;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerImplTest {

  @Test public void playsFromStartPosWithTrackingPauseAndEndThenReleases() {
    YouTubePlayerSupportFragment.addVideo("yt-1", 80_000);
    RecordingVideoListener listener = new RecordingVideoListener();
    YouTubePlayerImpl player = new YouTubePlayerImpl(listener);

    player.playVideo(new ArcVideo("yt-1", "Headline", null, 20_000));
    YouTubePlayerSupportFragment fragment = (YouTubePlayerSupportFragment) listener.hosted.get(0);
    assertEquals(20_000, fragment.getPlayer().getCurrentTimeMillis());
    // Twenty seconds from 20,000 ms reach 40,000 ms, half of 80,000, which the pause reports as 50
    // percent.
    ShadowLooper.idleMainLooper(20, SECONDS);
    fragment.getPlayer().pause();
    assertEquals(asList(50, 40_000L), asList(listener.last.getPercentage(), listener.last.getPosition()));
    fragment.getPlayer().play();
    ShadowLooper.idleMainLooper(40, SECONDS);

    // No 25 mark is expected, since playback starts at 20,000 ms, already 25 percent; the last 40
    // seconds reach 80,000 ms, the end.
    assertEquals(asList("ON_PLAY_STARTED", "VIDEO_PERCENTAGE_WATCHED 50", "ON_PLAY_PAUSED",
        "ON_PLAY_STARTED", "VIDEO_PERCENTAGE_WATCHED 75", "ON_PLAY_COMPLETED"), listener.events);
    player.release();
    assertTrue(listener.hosted.isEmpty());
  }
}
