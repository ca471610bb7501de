/*
 * Holds one tweet record decoded with kotlinx.serialization, nesting shared attachment, entity and
 * geo types alongside tweet-specific metric, annotation and reference types.
 */
package com.privibex.tweedle.lib.dtos.tweet

import com.privibex.tweedle.lib.dtos.shared.Attachments
import com.privibex.tweedle.lib.dtos.shared.Entities
import com.privibex.tweedle.lib.dtos.shared.Geo
import kotlinx.serialization.Serializable

/**
 * Property names serve directly as JSON keys, hence the snake_case; only id and text lack
 * defaults, so decoding fails when either is absent, while every other missing key becomes null.
 */
@Serializable
data class TweetData(
    val attachments: Attachments? = null,
    val author_id: String? = null,
    val context_annotations: List<ContextAnnotation>? = null,
    val created_at: String? = null,
    val entities: Entities? = null,
    val id: String,
    val in_reply_to_user_id: String? = null,
    val lang: String? = null,
    val possibly_sensitive: Boolean? = null,
    val public_metrics: PublicMetrics? = null,
    val referenced_tweets: List<ReferencedTweet>? = null,
    val source: String? = null,
    val text: String,
    val geo: Geo? = null,
    val non_public_metrics: NonPublicMetrics? = null,
    val organic_metrics: OrganicMetrics? = null,
    val promoted_metrics: PromotedMetrics? = null,
    val withheld: Withheld? = null
)
