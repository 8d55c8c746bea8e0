/*
 * Pairs a nullable type response with a stream list that defaults to null; both can be reassigned.
 */
package com.mivavik.arcvideo.model

data class ArcVideoResponse(
    var arcTypeResponse: ArcTypeResponse?,
    var arcVideoStreams: List<ArcVideoStream>? = null
)
