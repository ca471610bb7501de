/*
 * Holds a payload whose only property is a Meta value, serialized under "meta".
 */
package com.privibex.tweedle.lib.dtos.tweet.rules

import com.privibex.tweedle.lib.dtos.tweet.Meta
import kotlinx.serialization.Serializable

@Serializable
data class DeleteRuleResponse(
    val meta: Meta
)
