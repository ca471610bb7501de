package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Summary is tweet.Summary (not rules.Summary). Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Meta(
    val sent: String? = null,
    val summary: Summary? = null,
    val newest_id: Long? = null,
    val oldest_id: Long? = null,
    val result_count: Int? = null,
    val next_token: String? = null
)
