/*
 * Serializable holder for a user description's hashtags; the list may be null.
 */
package com.privibex.tweedle.lib.dtos.user

import com.privibex.tweedle.lib.dtos.shared.Hashtag
import kotlinx.serialization.Serializable

@Serializable
data class Description(
    val hashtags: List<Hashtag>?
)
