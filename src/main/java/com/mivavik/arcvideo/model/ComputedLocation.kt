package com.mivavik.arcvideo.model

/**
 * The viewer's location as the video API worked it out for a geo-restricted lookup.
 */
data class ComputedLocation(val country: String?, val zip: String?, val dma: String?)
