/*
 * Serializable poll: only id and options are required; duration, end time and voting status
 * default to null.
 */
package com.privibex.tweedle.lib.dtos.poll

import kotlinx.serialization.Serializable

@Serializable
data class Poll(
    val duration_minutes: Int? = null,
    val end_datetime: String? = null,
    val id: String,
    val options: List<Option>,
    val voting_status: String? = null
)
