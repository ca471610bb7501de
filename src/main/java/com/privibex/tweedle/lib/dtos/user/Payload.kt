/*
 * Serializable user response: a required list of users, plus shared includes that default to null
 * when absent.
 */
package com.privibex.tweedle.lib.dtos.user

import com.privibex.tweedle.lib.dtos.shared.Includes
import kotlinx.serialization.Serializable

@Serializable
data class Payload(
    val  data: List<User>,
    val includes: Includes? = null
)
