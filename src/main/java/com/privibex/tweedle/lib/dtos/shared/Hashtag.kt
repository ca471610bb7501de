package com.privibex.tweedle.lib.dtos.shared

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Hashtag(
    val end: Int? = null,
    val start: Int? = null,
    val tag: String? = null
)
