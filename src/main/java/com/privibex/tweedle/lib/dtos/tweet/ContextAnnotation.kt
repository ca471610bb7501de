package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class ContextAnnotation(
    val domain: Domain? = null,
    val entity: Entity? = null
)
