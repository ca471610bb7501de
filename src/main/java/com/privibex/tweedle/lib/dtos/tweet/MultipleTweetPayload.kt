/*
 * Deserializable response holding several tweets, their includes and meta.
 */
package com.privibex.tweedle.lib.dtos.tweet

import com.privibex.tweedle.lib.dtos.shared.Includes
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null.
 */
@Serializable
data class MultipleTweetPayload(
    val data: List<TweetData>? = null,
    val includes: Includes? = null,
    val meta: Meta? = null,
)
