/*
 * Holds a list of media records with shared includes, which may be null.
 */
package com.privibex.tweedle.lib.dtos.media

import com.privibex.tweedle.lib.dtos.shared.Includes
import kotlinx.serialization.Serializable

@Serializable
data class Payload(
    val data: List<MediaData>,
    val includes: Includes?
)
