/*
 * Holds one video's metadata and playable streams as read by Gson, with SerializedName mapping
 * JSON keys that differ from the property names. findBestStream chooses the stream to play from a
 * preferred stream type and a bitrate ceiling, retrying with later types when nothing matches.
 */
package com.mivavik.arcvideo.model

import com.mivavik.arcvideo.ArcMediaPlayerConfig
import com.google.gson.annotations.SerializedName

data class ArcVideoStream(
    val type: String,
    @SerializedName("_id")
    val id: String,
    var uuid: String,
    val version: String,
    @SerializedName("canonical_url")
    val canonicalUrl: String,
    @SerializedName("short_url")
    val shortUrl: String,
    @SerializedName("created_date")
    val createdDate: String,
    @SerializedName("last_updated_date")
    val lastUpdatedDate: String,
    @SerializedName("published_date")
    val publishedDate: String,
    @SerializedName("first_publish_date")
    val firstPublishDate: String,
    @SerializedName("display_date")
    val displayDate: String,
    val headlines: Headlines,
    val subheadlines: Subheadlines,
    val description: Description,
    val credits: Credits,
    val taxonomy: Taxonomy,
    @SerializedName("additional_properties")
    val additionalProperties: AdditionalProperties,
    val duration: Long,
    @SerializedName("video_type")
    val videoType: String,
    val streams: List<Stream>,
    val subtitles: SubtitleUrls?,
    var adTagUrl: String? = null
) {
    /**
     * Returns null only when there are no streams; a lone stream is returned whatever its type or
     * bitrate.
     */
    fun findBestStream(
        preferredtype: ArcMediaPlayerConfig.PreferredStreamType,
        preferredbitrate: Int
    ): Stream? {
        if (streams.isNullOrEmpty()) {
            return null
        } else if (streams.size == 1) {
            return streams[0]
        }

        var bestStream: Stream? = null
        var bestDiff = Integer.MAX_VALUE

        // Keeps the preferred-type stream whose bitrate is at or below the target and closest to
        // it: with target 2000 and bitrates 1500, 1800 and 2500, the gaps are 500 and 200, 2500 is
        // skipped, and 1800 wins.
        streams.forEach {
            if (preferredtype.preferredStreamType == it.streamType) {
                // The strict less-than means that among equal gaps the earliest stream stays
                // chosen.
                if (it.bitrate <= preferredbitrate && preferredbitrate - it.bitrate < bestDiff) {
                    bestDiff = preferredbitrate - it.bitrate
                    bestStream = it
                }
            }
        }

        // No match for this type: try the next stream type, falling back to the first stream once HLS comes around
        if (bestStream == null) {
            val nextType = preferredtype.next()
            bestStream = if (nextType != ArcMediaPlayerConfig.PreferredStreamType.HLS) {
                findBestStream(nextType, preferredbitrate)
            } else {
                streams?.get(0)
            }
        }

        return bestStream
    }
}
