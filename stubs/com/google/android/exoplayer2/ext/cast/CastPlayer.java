package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer's cast extension CastPlayer (extension-cast, not served): a cast device
 * with no cast session. It is a plain Player keeping the state a receiver reports for the media
 * items handed to it: the current item plays from its start position on the main clock; its
 * duration is the item's clipping end when it has one (a receiver learns it from the media),
 * otherwise unknown.
 */
public class CastPlayer extends SimpleBasePlayer {
  private State state = new State.Builder().setAvailableCommands(new Commands.Builder().addAll(
      COMMAND_PLAY_PAUSE, COMMAND_PREPARE, COMMAND_SET_MEDIA_ITEM, COMMAND_CHANGE_MEDIA_ITEMS,
      COMMAND_GET_CURRENT_MEDIA_ITEM, COMMAND_GET_TIMELINE).build()).build();

  /**
   * Takes no cast context, unlike the real constructor.
   */
  public CastPlayer() {
    super(Looper.getMainLooper());
  }

  /** There is never a cast session on this device. */
  public boolean isCastSessionAvailable() {
    // Fixed false, where the real player reports its cast session.
    return false;
  }

  @Override protected State getState() {
    return state;
  }

  @Override protected ListenableFuture<?> handleSetMediaItems(List<MediaItem> mediaItems,
      int startIndex, long startPositionMs) {
    List<MediaItemData> playlist = new ArrayList<>();
    for (MediaItem item : mediaItems) {
      long endMs = item.clippingConfiguration.endPositionMs;
      playlist.add(new MediaItemData.Builder(playlist.size()).setMediaItem(item)
          .setDurationUs(endMs == C.TIME_END_OF_SOURCE ? C.TIME_UNSET : endMs * 1000).build());
    }
    state = state.buildUpon().setPlaylist(playlist).setCurrentMediaItemIndex(Math.max(startIndex, 0))
        .build();
    return update(state.playWhenReady, startPositionMs == C.TIME_UNSET ? 0 : startPositionMs);
  }

  @Override protected ListenableFuture<?> handlePrepare() {
    state = state.buildUpon()
        .setPlaybackState(state.playlist.isEmpty() ? STATE_ENDED : STATE_READY).build();
    return update(state.playWhenReady, state.contentPositionMsSupplier.get());
  }

  @Override protected ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
    return update(playWhenReady, state.contentPositionMsSupplier.get());
  }

  private ListenableFuture<?> update(boolean playWhenReady, long positionMs) {
    boolean playing = playWhenReady && state.playbackState == STATE_READY;
    state = state.buildUpon()
        .setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
        .setContentPositionMs(playing ? PositionSupplier.getExtrapolating(positionMs, 1f)
            : PositionSupplier.getConstant(positionMs)).build();
    return Futures.immediateVoidFuture();
  }
}
