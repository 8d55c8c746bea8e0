/*
 * Wraps a non-null list of AdInfo entries, though the list itself may still be empty.
 */
package com.mivavik.arcvideo.model

data class Ads(val ads: List<AdInfo>)
