package com.mivavik.arcvideo.model

data class Subheadlines(val basic: String?)
