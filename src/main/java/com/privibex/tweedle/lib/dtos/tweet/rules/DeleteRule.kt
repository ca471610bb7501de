/*
 * Wraps one Delete value, which kotlinx.serialization reads and writes under the "delete" key.
 */
package com.privibex.tweedle.lib.dtos.tweet.rules

import kotlinx.serialization.Serializable

@Serializable
data class DeleteRule(
    val delete: Delete
)
