package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Error(
    val details: List<String>? = null,
    val title: String? = null,
    val type: String? = null,
    val value: String? = null
)
