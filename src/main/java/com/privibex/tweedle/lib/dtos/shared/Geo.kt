package com.privibex.tweedle.lib.dtos.shared

import com.privibex.tweedle.lib.dtos.tweet.Coordinates
import kotlinx.serialization.Serializable

/**
 * place_id has no default, so its key must be present, though null is accepted.
 */
@Serializable
data class Geo(
    val coordinates: Coordinates? = null,
    val place_id: String?
)
