package com.privibex.tweedle.lib.dtos.user.muting

import kotlinx.serialization.Serializable

/**
 * Every key is required.
 */
@Serializable
data class MutingData(
    val description: String,
    val id: String,
    val name: String,
    val profile_image_url: String,
    val username: String
)
