package com.mivavik.arcvideo.model

/**
 * A virtual channel: a named, continuous stream played from [url], with its ad settings. Every
 * field is nullable, since Gson leaves missing keys null.
 */
data class ArcVideoStreamVirtualChannel(
    val id: String?,
    val name: String?,
    val url: String?,
    val adSettings: AdSettings?
)
