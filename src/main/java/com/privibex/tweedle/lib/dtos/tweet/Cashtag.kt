package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Cashtag(
    val end: Int? = null,
    val start: Int? = null,
    val tag: String? = null
)
