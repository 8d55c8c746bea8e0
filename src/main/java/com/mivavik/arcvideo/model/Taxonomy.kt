package com.mivavik.arcvideo.model

data class Taxonomy(val tags: List<Tag>?) {
    data class Tag(val text: String?)
}
