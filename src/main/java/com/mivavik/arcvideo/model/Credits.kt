package com.mivavik.arcvideo.model

/**
 * The people credited for a video, each with its role (such as "author") and name.
 */
data class Credits(val by: List<By>?) {
    data class By(val type: String?, val name: String?)
}
