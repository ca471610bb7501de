package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * id is required; type may be absent.
 */
@Serializable
data class ReferencedTweet(
    val id: String,
    val type: String? = null
)
