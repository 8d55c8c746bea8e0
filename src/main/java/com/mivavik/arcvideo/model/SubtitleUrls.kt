package com.mivavik.arcvideo.model

data class SubtitleUrls(val urls: List<SubtitleUrl>?) {
    data class SubtitleUrl(val format: String?, val url: String?)
}
