package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served): a plain
 * player service. initialize always succeeds with a local player on simple state. The service
 * knows the videos registered with {@link #addVideo} (id and length); a loaded video plays on the
 * main looper's clock: loading starts it (onPlaying), {@link LocalPlayer#play} and pause drive
 * onPlaying / onPaused, and reaching the end gives onStopped.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
  private static final Map<String, Integer> VIDEOS = new HashMap<>();
  private LocalPlayer player;

  public static YouTubePlayerSupportFragment newInstance() {
    return new YouTubePlayerSupportFragment();
  }

  public static void addVideo(String videoId, int durationMillis) {
    VIDEOS.put(videoId, durationMillis);
  }

  @Override public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
    player = new LocalPlayer();
    // Success comes at once on this thread; the real fragment reports it later, from the YouTube
    // service.
    listener.onInitializationSuccess(this, player, false);
  }

  /** The player of the last initialize, to drive its playback. */
  public LocalPlayer getPlayer() {
    return player;
  }

  public static final class LocalPlayer implements YouTubePlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ending = this::end;
    private PlaybackEventListener listener;
    private int durationMillis;
    private int positionMillis;
    private long playingSince = -1;

    @Override public void loadVideo(String videoId) {
      Integer duration = VIDEOS.get(videoId);
      // An unregistered id gets length 0: play never starts and no error is given.
      durationMillis = duration == null ? 0 : duration;
      positionMillis = 0;
      playingSince = -1;
      handler.post(this::play);
    }

    public void play() {
      if (playingSince < 0 && positionMillis < durationMillis) {
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(ending, durationMillis - positionMillis);
        if (listener != null) {
          listener.onPlaying();
        }
      }
    }

    @Override public void pause() {
      if (playingSince >= 0) {
        positionMillis = getCurrentTimeMillis();
        playingSince = -1;
        handler.removeCallbacks(ending);
        if (listener != null) {
          listener.onPaused();
        }
      }
    }

    @Override public void seekToMillis(int milliseconds) {
      boolean playing = playingSince >= 0;
      positionMillis = Math.max(0, Math.min(milliseconds, durationMillis));
      if (playing) {
        playingSince = SystemClock.uptimeMillis();
        handler.removeCallbacks(ending);
        handler.postDelayed(ending, durationMillis - positionMillis);
      }
      if (listener != null) {
        listener.onSeekTo(positionMillis);
      }
    }

    @Override public int getCurrentTimeMillis() {
      return playingSince < 0 ? positionMillis
          : (int) Math.min(durationMillis, positionMillis + SystemClock.uptimeMillis() - playingSince);
    }

    @Override public int getDurationMillis() {
      return durationMillis;
    }

    @Override public void setPlaybackEventListener(PlaybackEventListener listener) {
      this.listener = listener;
    }

    @Override public void release() {
      handler.removeCallbacksAndMessages(null);
      listener = null;
      playingSince = -1;
    }

    private void end() {
      positionMillis = durationMillis;
      playingSince = -1;
      if (listener != null) {
        listener.onStopped();
      }
    }
  }
}
