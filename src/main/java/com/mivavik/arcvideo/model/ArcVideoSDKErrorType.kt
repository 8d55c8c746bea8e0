package com.mivavik.arcvideo.model

/**
 * Kinds of video SDK errors: a client used before it is set up, a failed server call, or a body
 * that does not parse.
 */
enum class ArcVideoSDKErrorType {
    INIT_ERROR,
    SERVER_ERROR,
    SOURCE_ERROR
}
