package com.privibex.tweedle.lib.dtos.user

import com.privibex.tweedle.lib.dtos.shared.Entities
import kotlinx.serialization.Serializable

/**
 * name and username are required; every other key may be absent.
 */
@Serializable
data class User(
    val created_at: String? = null,
    val description: String? = null,
    val entities: Entities? = null,
    val id: String? = null,
    val location: String? = null,
    val name: String,
    val pinned_tweet_id: String? = null,
    val profile_image_url: String? = null,
    val `protected`: Boolean? = null,
    val url: String? = null,
    val username: String,
    val verified: Boolean? = null,
    val public_metrics: PublicMetrics? = null
)
