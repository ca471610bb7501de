/*
 * Serializable poll option; each field is nullable and defaults to null when missing from input.
 */
package com.privibex.tweedle.lib.dtos.poll

import kotlinx.serialization.Serializable

@Serializable
data class Option(
    val label: String? = null,
    val position: Int? = null,
    val votes: Int? = null,
)
