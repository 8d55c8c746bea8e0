/*
 * Holds three nullable URL strings as one immutable value with generated equality and copy.
 */
package com.mivavik.arcvideo.model

data class AdInsertionUrls(val mt_master: String?,
                           val mt_root: String?,
                           val mt_session: String?
)
