/*
 * Carries a list of Add entries under the "add" key, kept in list order.
 */
package com.privibex.tweedle.lib.dtos.tweet.rules

import com.privibex.tweedle.lib.dtos.tweet.Add
import kotlinx.serialization.Serializable

@Serializable
data class Rule(
    val add: List<Add>
)
