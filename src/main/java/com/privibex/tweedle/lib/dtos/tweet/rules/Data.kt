package com.privibex.tweedle.lib.dtos.tweet.rules

import kotlinx.serialization.Serializable

/**
 * A stored stream rule; every key is required.
 */
@Serializable
data class Data(
    val id: String,
    val tag: String,
    val value: String
)
