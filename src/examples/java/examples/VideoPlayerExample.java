package examples;

import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.mivavik.arcvideo.ArcVideoManager;
import com.mivavik.arcvideo.listeners.VideoListener;
import com.mivavik.arcvideo.model.ArcVideo;
import com.mivavik.arcvideo.model.TrackingType;
import com.mivavik.arcvideo.model.TrackingTypeData;
import com.mivavik.arcvideo.players.legacy.PostTvLegacyPlayerImpl;
import com.mivavik.flagship.features.arcvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The video SDK's example: a host screen plays one video through the legacy player and prints the
 * tracking events it receives. Robolectric is the device: it gives the player view its surface
 * and plays the media (a 12-second clip) through its MediaPlayer.
 *
 * mvn -B -q test -Dtest=examples.VideoPlayerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerExample {
  /**
   * The URL is only matched against the media info registered below; it is the key for both.
   */
  private static final String VIDEO_URL = "https://media.example/news/bridge.mp4";

  /** The host's part: a frame for the player, and what the SDK tells it. */
  public static class VideoActivity extends Activity implements VideoListener {
    private FrameLayout playerFrame;

    /**
     * playerFrame is created here, so getPlayerFrame returns null before onCreate runs.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      playerFrame = new FrameLayout(this);
      setContentView(playerFrame);
    }

    @Override public void onTrackingEvent(TrackingType type, TrackingTypeData trackingData) {
      System.out.println("tracking event: " + type + " " + trackingData);
    }

    @Override public void addVideoFragment(Fragment fragment) {
      // the legacy player shows a view, not a fragment
    }

    @Override public void removeVideoFragment(Fragment fragment) {
    }

    @Override public ViewGroup getPlayerFrame() {
      return playerFrame;
    }

    @Override public void addVideoView(View view) {
      playerFrame.addView(view);
    }

    @Override public void setIsLoading(boolean isLoading) {
      System.out.println("loading: " + isLoading);
    }

    @Override public void onShareVideo(String headline, String shareUrl) {
      System.out.println("share: " + headline + " " + shareUrl);
    }
  }

  @Test public void playOneVideo() {
    // Must run before playback starts: 12,000 ms of media with a 500 ms preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO_URL),
        new ShadowMediaPlayer.MediaInfo(12_000, 500));
    VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
    // The activity serves as both the context and the VideoListener that gets the events.
    PostTvLegacyPlayerImpl player =
        new PostTvLegacyPlayerImpl(activity, new ArcVideoManager(activity, null), activity);

    player.playVideo(new ArcVideo(VIDEO_URL, "City council approves the new bridge",
        "https://news.example/video/bridge"));
    TextureView videoView = activity.findViewById(R.id.videoView);
    // Robolectric draws nothing, so the TextureView's listener is called directly with a 1280x720
    // surface.
    videoView.getSurfaceTextureListener()
        .onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
    // 13 s of looper time covers the 0.5 s preparation plus the 12 s clip, so playback can reach
    // the end.
    ShadowLooper.idleMainLooper(13, SECONDS);
  }
}
