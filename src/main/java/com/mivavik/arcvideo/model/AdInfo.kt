package com.mivavik.arcvideo.model

/**
 * One ad of an ad break in the server-side ad insertion tracking data. Times are in seconds from
 * the start of the stream; each tracking event names the beacon URLs to call when it is reached.
 */
data class AdInfo(
    val adId: String?,
    val adTitle: String?,
    val durationInSeconds: Double,
    val startTimeInSeconds: Double,
    val trackingEvents: List<TrackingEvent>?,
    val adVerifications: List<AdVerification>?
) {
    data class TrackingEvent(
        val eventType: String?,
        val beaconUrls: List<String>?,
        val startTimeInSeconds: Double
    )
}
