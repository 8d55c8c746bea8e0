/*
 * Wraps exactly one Advertising value, which is non-null, so every instance carries one.
 */
package com.mivavik.arcvideo.model

data class AdditionalProperties(val advertising: Advertising)
