/*
 * Decoded rule response; errors and meta default to null when their keys are absent.
 */
package com.privibex.tweedle.lib.dtos.tweet.rules

import com.privibex.tweedle.lib.dtos.tweet.Error
import com.privibex.tweedle.lib.dtos.tweet.Meta
import kotlinx.serialization.Serializable

@Serializable
data class RuleResponse(
	val errors: List<Error>? = null,
	val meta: Meta? = null
)
