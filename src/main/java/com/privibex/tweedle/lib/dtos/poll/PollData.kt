/*
 * Serializable id with nullable text and attachments; unlike Poll, these nullable fields declare
 * no defaults.
 */
package com.privibex.tweedle.lib.dtos.poll

import com.privibex.tweedle.lib.dtos.shared.Attachments
import kotlinx.serialization.Serializable

@Serializable
data class PollData(
    val attachments: Attachments?,
    val id: String,
    val text: String?
)
