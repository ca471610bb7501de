package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Summary(
    val created: Int? = null,
    val invalid: Int? = null,
    val not_created: Int? = null,
    val valid: Int? = null
)
