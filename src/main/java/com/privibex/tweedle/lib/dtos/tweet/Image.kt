package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * No defaults, so every key must be present, though null is accepted.
 */
@Serializable
data class Image(
    val height: Int?,
    val url: String?,
    val width: Int?
)
