package com.privibex.tweedle.lib.dtos.place

import kotlinx.serialization.Serializable

/**
 * full_name and id are required; every other key may be absent.
 */
@Serializable
data class Place(
    val country: String? = null,
    val country_code: String? = null,
    val full_name: String,
    val geo: PlaceGeoData? = null,
    val id: String,
    val name: String? = null,
    val place_type: String? = null
)
