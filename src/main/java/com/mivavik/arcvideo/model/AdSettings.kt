/*
 * Pairs an on/off flag with an optional URL, which may be null even when enabled is true.
 */
package com.mivavik.arcvideo.model

data class AdSettings(val enabled: Boolean, val url: String?)
