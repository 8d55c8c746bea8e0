package com.mivavik.arcvideo.model

/**
 * A verification script of an ad: the framework it runs in ("omid") and its URL.
 */
data class JavascriptResource(val apiFramework: String?, val uri: String?)
