/*
 * Wraps a Blocking under "data", so the JSON looks like {"data":{"blocking":true}}.
 */
package com.privibex.tweedle.lib.dtos.user.blocks

import kotlinx.serialization.Serializable

@Serializable
data class BlockingPayload(val data: Blocking)
