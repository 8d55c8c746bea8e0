package com.mivavik.arcvideo.players.legacy.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.mivavik.arcvideo.players.legacy.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextureView that plays one source at a time through Android's MediaPlayer and tells its
 * callbacks what the player does; the complete callback hears when the source ends.
 */
public class TrackingTextureVideoView extends TextureView implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
  private final List<VideoPlayerCallback> callbacks = new ArrayList<>();
  private CompleteCallback completeCallback;
  private MediaPlayer mediaPlayer;
  private Surface surface;
  private boolean prepared;
  private boolean paused;
  private boolean muted;

  public TrackingTextureVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addCallback(VideoPlayerCallback callback) {
    callbacks.add(callback);
  }

  public void setCompleteCallback(CompleteCallback completeCallback) {
    this.completeCallback = completeCallback;
  }

  public void setSurface(Surface surface) {
    this.surface = surface;
    if (mediaPlayer != null) {
      mediaPlayer.setSurface(surface);
    }
  }

  /**
   * Drops the current source and prepares this one; onPrepared tells when it can start.
   */
  public void setVideoPath(String path) {
    stopPlayback();
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    try {
      mediaPlayer.setDataSource(path);
      mediaPlayer.setSurface(surface);
      setVolume();
      mediaPlayer.prepareAsync();
    } catch (Exception e) {
      Logger.i("setVideoPath %s: %s", path, e);
      onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }
  }

  public void start() {
    if (prepared) {
      mediaPlayer.start();
      for (VideoPlayerCallback callback : callbacks) {
        if (paused) {
          callback.onPlaybackResumed();
        } else {
          callback.onPlay();
        }
      }
      paused = false;
    }
  }

  public void pause() {
    if (prepared && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      paused = true;
      for (VideoPlayerCallback callback : callbacks) {
        callback.onPause();
      }
    }
  }

  public void seekTo(int positionMs) {
    if (prepared) {
      mediaPlayer.seekTo(positionMs);
    }
  }

  /** The duration in milliseconds, 0 until the source is prepared. */
  public int getDuration() {
    return prepared ? mediaPlayer.getDuration() : 0;
  }

  public int getCurrentPosition() {
    return prepared ? mediaPlayer.getCurrentPosition() : 0;
  }

  /** 0 when muted, else 100. */
  public int getVolume() {
    return muted ? 0 : 100;
  }

  public void mute() {
    muted = true;
    setVolume();
  }

  public void unMute() {
    muted = false;
    setVolume();
  }

  private void setVolume() {
    if (mediaPlayer != null) {
      mediaPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
    }
  }

  public void stopPlayback() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    prepared = false;
    paused = false;
  }

  /**
   * Fits the video into the new size of the view, keeping its aspect ratio.
   */
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    if (!prepared || mediaPlayer.getVideoWidth() == 0 || mediaPlayer.getVideoHeight() == 0) {
      return;
    }
    float scale = Math.min((float) width / mediaPlayer.getVideoWidth(),
        (float) height / mediaPlayer.getVideoHeight());
    Matrix matrix = new Matrix();
    matrix.setScale(mediaPlayer.getVideoWidth() * scale / width,
        mediaPlayer.getVideoHeight() * scale / height, width / 2f, height / 2f);
    setTransform(matrix);
  }

  @Override public void onPrepared(MediaPlayer mp) {
    prepared = true;
    for (VideoPlayerCallback callback : callbacks) {
      callback.onPrepared(mp);
    }
  }

  @Override public void onCompletion(MediaPlayer mp) {
    if (completeCallback != null) {
      completeCallback.onComplete();
    }
  }

  @Override public boolean onError(MediaPlayer mp, int what, int extra) {
    Logger.i("onError %d %d", what, extra);
    for (VideoPlayerCallback callback : callbacks) {
      callback.onError();
    }
    return true;
  }

  public interface VideoPlayerCallback {
    void onPrepared(MediaPlayer mp);

    void onPlay();

    void onPause();

    void onPlaybackResumed();

    void onError();
  }

  public interface CompleteCallback {
    void onComplete();
  }
}
