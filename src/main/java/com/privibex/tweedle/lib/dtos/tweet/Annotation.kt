package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Shadows kotlin.Annotation inside this package. Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Annotation(
    val end: Int? = null,
    val normalized_text: String? = null,
    val probability: Double? = null,
    val start: Int? = null,
    val type: String? = null
)
