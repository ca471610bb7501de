package com.privibex.tweedle.lib.dtos.shared

import com.privibex.tweedle.lib.dtos.media.Media
import com.privibex.tweedle.lib.dtos.place.Place
import com.privibex.tweedle.lib.dtos.poll.Poll
import com.privibex.tweedle.lib.dtos.tweet.TweetData
import com.privibex.tweedle.lib.dtos.user.User
import kotlinx.serialization.Serializable

/**
 * Objects that a reply expands; each list may be absent.
 */
@Serializable
data class Includes(
    val tweets: List<TweetData>? = null,
    val users: List<User>? = null,
    val places: List<Place>? = null,
    val media: List<Media>? = null,
    val polls: List<Poll>? = null
)
