/*
 * Serializable wrapper pairing a list of PollData with nullable Includes; neither field has a
 * default value.
 */
package com.privibex.tweedle.lib.dtos.poll

import com.privibex.tweedle.lib.dtos.shared.Includes
import kotlinx.serialization.Serializable

@Serializable
data class Payload(
    val data: List<PollData>,
    val includes: Includes?
)
