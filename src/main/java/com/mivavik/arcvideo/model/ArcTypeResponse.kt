/*
 * Holds a type response parsed by Gson, which maps the underscored JSON keys "_params" and
 * "computed_location" to camel-case properties.
 */
package com.mivavik.arcvideo.model

import com.google.gson.annotations.SerializedName

data class ArcTypeResponse(
    val type: String,
    val allow: Boolean,
    @SerializedName("_params")
    val params: TypeParams,
    @SerializedName("computed_location")
    val computedLocation: ComputedLocation
)
