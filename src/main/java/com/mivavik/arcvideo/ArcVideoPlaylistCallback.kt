package com.mivavik.arcvideo

import com.mivavik.arcvideo.model.ArcVideoPlaylist
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType

/**
 * Implemented by the SDK's caller to receive the result of [ArcMediaClient.findByPlaylist].
 */
interface ArcVideoPlaylistCallback {
    fun onVideoPlaylist(playlist: ArcVideoPlaylist)
    fun onError(type: ArcVideoSDKErrorType, message: String, value: Any?)
}
