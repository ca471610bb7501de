package com.privibex.tweedle.lib.dtos.user

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class PublicMetrics(
    val followers_count: Int? = null,
    val following_count: Int? = null,
    val listed_count: Int? = null,
    val tweet_count: Int? = null
)
