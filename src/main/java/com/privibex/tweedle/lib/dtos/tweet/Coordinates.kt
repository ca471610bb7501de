package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Coordinates(
    val coordinates: List<Double>? = null,
    val type: String? = null
)
