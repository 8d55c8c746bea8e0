package com.mivavik.arcvideo.model

/**
 * The location parameters a geo-restricted lookup was made with.
 */
data class TypeParams(val country: String?, val zip: String?, val dma: String?)
