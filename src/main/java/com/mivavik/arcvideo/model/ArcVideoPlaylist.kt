/*
 * Groups a named, versioned playlist with its ordered list of streams.
 */
package com.mivavik.arcvideo.model

data class ArcVideoPlaylist(
    val playlistName: String,
    val version: String,
    val playlistItems: List<ArcVideoStream>
)
