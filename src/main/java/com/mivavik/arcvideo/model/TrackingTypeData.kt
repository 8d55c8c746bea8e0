package com.mivavik.arcvideo.model

/**
 * The data sent with a tracking event.
 */
sealed class TrackingTypeData {
    /**
     * [position] is in milliseconds; [percentage] is the share of the video watched (0 to 100) for
     * percentage events.
     */
    data class TrackingVideoTypeData(
        var position: Long = 0,
        var percentage: Int = 0,
        var arcVideo: ArcVideo? = null
    ) : TrackingTypeData()
}
