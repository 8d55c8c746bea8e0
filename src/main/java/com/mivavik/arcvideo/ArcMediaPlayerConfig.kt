package com.mivavik.arcvideo

/**
 * Player settings of the video SDK. The stream type order is HLS, TS, MP4, GIF, GIF-MP4, and
 * [PreferredStreamType.next] comes round to HLS after the last one.
 */
class ArcMediaPlayerConfig {
    enum class PreferredStreamType(val preferredStreamType: String) {
        HLS("hls"),
        TS("ts"),
        MP4("mp4"),
        GIF("gif"),
        GIFMP4("gif-mp4");

        fun next(): PreferredStreamType = values()[(ordinal + 1) % values().size]
    }
}
