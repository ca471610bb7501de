/*
 * Serializable record of an optional tag string with start and end values, each defaulting to
 * null.
 */
package com.privibex.tweedle.lib.dtos.user.likes

import kotlinx.serialization.Serializable

@Serializable
data class Hashtag(
    val end: Int? = null,
    val start: Int? = null,
    val tag: String? = null,
)
