package com.mivavik.arcvideo.model

data class Description(val basic: String?)
