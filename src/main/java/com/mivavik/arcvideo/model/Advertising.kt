/*
 * Holds optional insertion URLs and a nullable flag, so readers must treat null as a third state
 * besides true and false.
 */
package com.mivavik.arcvideo.model

data class Advertising(
    val adInsertionUrls: AdInsertionUrls?,
    val enableAdInsertion: Boolean?
)
