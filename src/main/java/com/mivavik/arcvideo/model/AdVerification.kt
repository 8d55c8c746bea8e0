/*
 * Groups a vendor, its parameters and a list of JavascriptResource values, and any of the three
 * may be null.
 */
package com.mivavik.arcvideo.model

data class AdVerification(
    val javascriptResource: List<JavascriptResource>?,
    val vendor: String?,
    val verificationParameters: String?
)
