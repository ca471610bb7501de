/*
 * Holds one boolean flag that kotlinx.serialization reads and writes under the JSON key
 * "blocking".
 */
package com.privibex.tweedle.lib.dtos.user.blocks

import kotlinx.serialization.Serializable

@Serializable
data class Blocking(val blocking: Boolean)
