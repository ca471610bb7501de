/*
 * Serializable holder for optional media_keys and poll_ids lists; each is null when absent from
 * the input.
 */
package com.privibex.tweedle.lib.dtos.shared

import kotlinx.serialization.Serializable

@Serializable
data class Attachments (
    val media_keys: List<String>? = null,
    val poll_ids: List<String>? = null
)
