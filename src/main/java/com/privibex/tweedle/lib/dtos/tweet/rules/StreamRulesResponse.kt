/*
 * Rule list plus metadata; decoding fails if either key is missing.
 */
package com.privibex.tweedle.lib.dtos.tweet.rules

import com.privibex.tweedle.lib.dtos.tweet.Meta
import kotlinx.serialization.Serializable

@Serializable
data class StreamRulesResponse(
	val data: List<Data>,
	val meta: Meta
)
