/*
 * Wraps a list of MutingData entries for kotlinx.serialization encoding and decoding.
 */
package com.privibex.tweedle.lib.dtos.user.muting

import kotlinx.serialization.Serializable

/**
 * By default the property name data is the serialized key.
 */
@Serializable
data class MutingPayload(val data: List<MutingData>)
