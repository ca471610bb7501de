/*
 * Two required counts whose property names match the snake_case JSON keys.
 */
package com.privibex.tweedle.lib.dtos.tweet.rules

import kotlinx.serialization.Serializable

@Serializable
data class Summary(
	val deleted: Int,
	val not_deleted: Int
)
