package com.privibex.tweedle.lib.dtos.tweet

import kotlinx.serialization.Serializable

/**
 * A stream rule to add; both keys are required.
 */
@Serializable
data class Add(
    val value: String,
    val tag: String
)
