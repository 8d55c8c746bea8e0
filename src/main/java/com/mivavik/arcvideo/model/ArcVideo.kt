package com.mivavik.arcvideo.model

/**
 * One video as the players get it. The players read the fields directly; [id] is what they load
 * (the YouTube video id, or the content URL for the legacy player), [startPos] is in milliseconds.
 */
data class ArcVideo @JvmOverloads constructor(
    @JvmField val id: String?,
    @JvmField val headline: String? = null,
    @JvmField val shareUrl: String? = null,
    @JvmField val startPos: Long = 0,
    @JvmField val shouldPlayAds: Boolean = false,
    @JvmField val adTagUrl: String? = null
)
