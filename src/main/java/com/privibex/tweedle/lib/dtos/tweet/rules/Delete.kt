package com.privibex.tweedle.lib.dtos.tweet.rules

import kotlinx.serialization.Serializable

/**
 * Ids of the rules to delete.
 */
@Serializable
data class Delete(
    val values: List<String>
)
