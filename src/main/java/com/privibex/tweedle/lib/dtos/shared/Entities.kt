package com.privibex.tweedle.lib.dtos.shared

import com.privibex.tweedle.lib.dtos.tweet.Annotation
import com.privibex.tweedle.lib.dtos.tweet.Cashtag
import com.privibex.tweedle.lib.dtos.tweet.Mention
import com.privibex.tweedle.lib.dtos.user.Url
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Entities(
    val annotations: List<Annotation>? = null,
    val cashtags: List<Cashtag>? = null,
    val hashtags: List<Hashtag>? = null,
    val mentions: List<Mention>? = null,
    val url: Url? = null,
    val urls: List<UrlData>? = null
)
