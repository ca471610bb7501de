package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Entity(
    val description: String? = null,
    val id: String? = null,
    val name: String? = null
)
