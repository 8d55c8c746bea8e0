package com.mivavik.arcvideo

import com.mivavik.arcvideo.model.ArcVideoSDKErrorType

/**
 * Error of the video SDK. [value] is the underlying cause; the client hands it to the callback's
 * onError with the message.
 */
class ArcException(val type: ArcVideoSDKErrorType, message: String, val value: Throwable? = null) :
    Exception(message, value)
