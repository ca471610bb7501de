package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Withheld(
    val copyright: Boolean? = null,
    val country_codes: List<String>? = null,
    val scope: String? = null
)
