/*
 * Deserializable tweet counts that are not public.
 */
package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Property names mirror snake_case JSON keys; missing keys give null.
 */
@Serializable
data class NonPublicMetrics(
    val impression_count: Int? = null,
    val url_link_clicks: Int? = null,
    val user_profile_clicks: Int? = null,
)
