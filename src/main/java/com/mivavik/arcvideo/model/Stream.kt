package com.mivavik.arcvideo.model

import com.google.gson.annotations.SerializedName

/**
 * One encoding of a video. streamType holds a [com.mivavik.arcvideo.ArcMediaPlayerConfig.PreferredStreamType]
 * value such as "hls" or "mp4"; bitrate is in kbit/s.
 */
data class Stream(
    val height: Int?,
    val width: Int?,
    val filesize: Long?,
    @SerializedName("stream_type")
    val streamType: String?,
    val url: String?,
    val bitrate: Int,
    val provider: String?
)
