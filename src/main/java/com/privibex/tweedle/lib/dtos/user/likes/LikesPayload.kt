/*
 * Wraps a LikeData under a data field that has no default, so decoding needs it present.
 */
package com.privibex.tweedle.lib.dtos.user.likes

import kotlinx.serialization.Serializable

@Serializable
data class LikesPayload(
    val data: LikeData,
)
