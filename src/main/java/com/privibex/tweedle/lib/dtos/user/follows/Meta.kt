/*
 * Serializable holder for a result_count integer that must be present when decoding.
 */
package com.privibex.tweedle.lib.dtos.user.follows

import kotlinx.serialization.Serializable

@Serializable
data class Meta(
    val result_count: Int
)
