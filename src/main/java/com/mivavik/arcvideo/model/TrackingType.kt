package com.mivavik.arcvideo.model

/**
 * The tracking events the players send to [com.mivavik.arcvideo.listeners.VideoListener.onTrackingEvent].
 */
enum class TrackingType {
    ON_PLAY_STARTED,
    ON_PLAY_PAUSED,
    ON_PLAY_COMPLETED,
    VIDEO_PERCENTAGE_WATCHED,
    ON_OPEN_FULL_SCREEN,
    AD_PLAY_STARTED,
    AD_PLAY_COMPLETED,
    ON_SHARE
}
