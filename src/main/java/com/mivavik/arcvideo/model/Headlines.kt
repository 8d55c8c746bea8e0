package com.mivavik.arcvideo.model

data class Headlines(val basic: String?)
