/*
 * Serializable holder of one optional liked flag; a missing key decodes as null.
 */
package com.privibex.tweedle.lib.dtos.user.likes

import kotlinx.serialization.Serializable

@Serializable
data class LikeData(
    val liked: Boolean? = null,
)
