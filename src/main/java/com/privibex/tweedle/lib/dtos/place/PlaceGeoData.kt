package com.privibex.tweedle.lib.dtos.place

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class PlaceGeoData(
    val bbox: List<Double>? = null,
    val properties: Properties? = null,
    val type: String? = null
)
