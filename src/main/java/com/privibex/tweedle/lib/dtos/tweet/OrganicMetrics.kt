package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class OrganicMetrics(
    val impression_count: Int? = null,
    val like_count: Int? = null,
    val reply_count: Int? = null,
    val retweet_count: Int? = null,
    val url_link_clicks: Int? = null,
    val user_profile_clicks: Int? = null
)
