/*
 * Models one media item for kotlinx serialization; only media_key and type are required, and every
 * other field defaults to null.
 */
package com.privibex.tweedle.lib.dtos.media

import kotlinx.serialization.Serializable

/**
 * The snake_case property names serve directly as the serialized keys.
 */
@Serializable
data class Media(
    val duration_ms: Int? = null,
    val height: Int? = null,
    val media_key: String,
    val preview_image_url: String? = null,
    val public_metrics: PublicMetrics? = null,
    val type: String,
    val width: Int? = null,
    val url: String? = null,
    val promoted_metrics: PromotedMetrics? = null,
    val organic_metrics: OrganicMetrics? = null,
    val non_public_metrics: NonPublicMetrics? = null
)
