package com.mivavik.arcvideo

import com.mivavik.arcvideo.model.ArcVideoResponse
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType
import com.mivavik.arcvideo.model.ArcVideoStream
import com.mivavik.arcvideo.model.ArcVideoStreamVirtualChannel

/**
 * Implemented by the SDK's caller to receive the results of [ArcMediaClient.findByUuid] and
 * [ArcMediaClient.findByUuids].
 */
interface ArcVideoStreamCallback {
    fun onVideoStream(videos: List<ArcVideoStream?>?)
    fun onVideoResponse(arcVideoResponse: ArcVideoResponse)
    fun onVideoStreamVirtual(arcVideoStreamVirtualChannel: ArcVideoStreamVirtualChannel?)
    fun onError(type: ArcVideoSDKErrorType, message: String, value: Any?)
}
