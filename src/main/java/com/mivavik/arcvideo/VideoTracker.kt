/*
 * Polls a weakly held ExoPlayer or CastPlayer once per second and reports play-start and 25, 50
 * and 75 percent watched milestones to a listener. getInstance builds the tracker and attaches the
 * player. Once a caller subscribes to obs, each tick runs trackProgress on the UI thread.
 * trackProgress passes the content position to TrackingHelper and, in five-second windows,
 * compares the current percentage with lastPercent to decide which events to dispatch. Percentage
 * events are dropped for live streams.
 */
package com.mivavik.arcvideo

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.mivavik.arcvideo.listeners.VideoListener
import com.mivavik.arcvideo.model.TrackingType
import com.mivavik.arcvideo.model.TrackingTypeData
import com.mivavik.arcvideo.util.TrackingHelper
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.cast.CastPlayer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import rx.Observable

class VideoTracker private constructor(
    private var listener: VideoListener?,
    private val trackingHelper: TrackingHelper,
    private val isLive: Boolean,
    val mContext: Activity
) {
    /**
     * Highest percentage seen so far. A milestone fires only when the current percent reaches it
     * while this value is still below it.
     */
    private var lastPercent: Double = 0.0
    /**
     * Held weakly so the tracker does not keep the player alive. If get() returns null, positions
     * read as 0 and the duration is null, so no events fire.
     */
    private var playerRef: WeakReference<Player>? = null
    private var playStarted: Boolean = false
    /**
     * Reused as the out-parameter of every getPeriod call instead of allocating a new one per
     * tick.
     */
    private val period = Timeline.Period()

    /**
     * Clears only lastPercent. playStarted stays true, so ON_PLAY_STARTED is not sent again.
     */
    fun reset() {
        lastPercent = 0.0
    }

    fun setListener(listener: VideoListener?) {
        this.listener = listener
    }

    /**
     * Converts the window position into a position within the current period. For example,
     * currentPosition 10000 minus positionInWindowMs 2000 gives 8000. Returns 0 when the player is
     * neither type or lookup fails.
     */
    private fun getContentPositionMs(): Long {
        var positionTime = 0L
        try {
            // Exo
            val player = (playerRef?.get() as? ExoPlayer)
            player?.let { exoPlayer ->
                try {
                    // A period index outside the timeline throws here; the error is logged and the
                    // position stays 0.
                    positionTime = exoPlayer.currentPosition - exoPlayer.currentTimeline
                        .getPeriod(exoPlayer.currentPeriodIndex, period)
                        .positionInWindowMs
                } catch (ex: ArrayIndexOutOfBoundsException) {
                    Log.e("ArcVideoSDK", "Exception", ex)
                }
            }

            // Cast
            val castPlayer = (playerRef?.get() as? CastPlayer)
            castPlayer?.let { cast ->
                try {
                    positionTime = cast.currentPosition - cast.currentTimeline
                        .getPeriod(cast.currentPeriodIndex, period)
                        .positionInWindowMs
                } catch (ex: ArrayIndexOutOfBoundsException) {
                    Log.e("ArcVideoSDK", "Exception", ex)
                }
            }
        } catch (ex: Exception) {
            Log.e("ArcVideoSDK", "Exception", ex)
        }

        return positionTime
    }

    /**
     * fromCallable only posts trackProgress to the UI thread and completes. repeatWhen
     * resubscribes one second after each completion. Unsubscribing runs one last check.
     */
    val obs: Observable<Unit> = Observable
        .fromCallable {
            mContext.runOnUiThread { this.trackProgress() }
        }
        .repeatWhen { observable -> observable.concatMap { Observable.timer(1, TimeUnit.SECONDS) } }
        .doOnUnsubscribe { mContext.runOnUiThread { this.trackProgress() } }

    private fun trackProgress() {
        try {
            val playerTimeMs = getContentPositionMs()
            trackingHelper.checkTracking(playerTimeMs)
            // Whole seconds modulo 5. For example, 12700 ms gives 12 and then 2, so it is skipped;
            // 15400 ms gives 15 and then 0, so it is evaluated.
            val timeSeconds = (playerTimeMs / 1000) % 5

            if (timeSeconds == 0L) {
                val isPlayingAd = playerRef?.get()?.isPlayingAd
                val duration = playerRef?.get()?.duration?.toDouble()
                val playPosition = getPlaybackPosition()

                // Skips ticks during ads or while the player reference is gone.
                if (isPlayingAd == false && duration != null) {
                    // Uses the window position rather than the content position. For example,
                    // 30000 of 120000 ms gives 25.0.
                    var percent = playPosition / duration * 100

                    if (lastPercent == 0.0 && (isLive || percent >= 0) && !playStarted) {
                        dispatchTrackingEvent(
                            TrackingType.ON_PLAY_STARTED,
                            TrackingTypeData.TrackingVideoTypeData(playerTimeMs, 0)
                        )
                        playStarted = true

                        // Bumping 0 to 1 makes lastPercent non-zero after this tick.
                        if (percent == 0.0) {
                            percent = 1.0
                        }
                    }

                    // Checks are independent, so a seek from 10 to 80 percent fires 25, 50 and 75
                    // on the same tick.
                    if (percent >= 25 && lastPercent < 25) {
                        dispatchTrackingEvent(
                            TrackingType.VIDEO_PERCENTAGE_WATCHED,
                            TrackingTypeData.TrackingVideoTypeData(playerTimeMs, 25)
                        )
                    }

                    if (percent >= 50 && lastPercent < 50) {
                        dispatchTrackingEvent(
                            TrackingType.VIDEO_PERCENTAGE_WATCHED,
                            TrackingTypeData.TrackingVideoTypeData(playerTimeMs, 50)
                        )
                    }

                    if (percent >= 75 && lastPercent < 75) {
                        dispatchTrackingEvent(
                            TrackingType.VIDEO_PERCENTAGE_WATCHED,
                            TrackingTypeData.TrackingVideoTypeData(playerTimeMs, 75)
                        )
                    }

                    // lastPercent only grows, so seeking back never repeats a milestone until
                    // reset or attachPlayer.
                    if (percent > lastPercent) {
                        lastPercent = percent
                    }
                }
            }
        } catch (e: Exception) {
            // Swallowing the exception keeps the polling Observable alive.
            Log.e("ArcVideoSDK", "Exception: ${e.message}", e)
        }
    }

    private fun getPlaybackPosition(): Double {
        var currentPos = 0.0

        // Exo
        (playerRef?.get() as? ExoPlayer)?.let { exoPlayer ->
            currentPos = exoPlayer.currentPosition.toDouble()
        }

        // Cast
        (playerRef?.get() as? CastPlayer)?.let { castPlayer ->
            currentPos = castPlayer.currentPosition.toDouble()
        }

        return currentPos
    }

    /**
     * Synchronized on the tracker instance.
     */
    @Synchronized
    private fun dispatchTrackingEvent(trackingEvent: TrackingType, data: TrackingTypeData) {
        // Percentage-watched events are not sent for live streams
        if (trackingEvent == TrackingType.VIDEO_PERCENTAGE_WATCHED && isLive) {
            return
        }

        listener?.onTrackingEvent(trackingEvent, data)
    }

    /**
     * Starts milestone tracking from zero for the newly attached player.
     */
    private fun attachPlayer(player: Player) {
        this.playerRef = WeakReference(player)
        lastPercent = 0.0
    }

    companion object {

        @JvmStatic
        fun getInstance(
            listener: VideoListener?,
            exoPlayer: Player,
            trackingHelper: TrackingHelper,
            isLive: Boolean,
            context: Activity
        ): VideoTracker {
            val videoTracker = VideoTracker(
                listener,
                trackingHelper,
                isLive,
                context
            )

            videoTracker.attachPlayer(exoPlayer)
            videoTracker.setListener(listener)
            return videoTracker
        }
    }
}
