/*
 * Serializable follow state, where pending_follow may be missing from the JSON and then decodes as
 * null.
 */
package com.privibex.tweedle.lib.dtos.user.follows

import kotlinx.serialization.Serializable

@Serializable
data class Following(
    val following: Boolean,
    val pending_follow: Boolean? = null,
)
