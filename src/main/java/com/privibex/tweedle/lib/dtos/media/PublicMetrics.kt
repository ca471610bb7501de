/*
 * Serializable holder for a media item's optional view count, defaulting to null when the field is
 * missing.
 */
package com.privibex.tweedle.lib.dtos.media

import kotlinx.serialization.Serializable

@Serializable
data class PublicMetrics(
    val view_count: Int? = null,
)
