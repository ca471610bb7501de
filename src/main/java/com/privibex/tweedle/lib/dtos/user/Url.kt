package com.privibex.tweedle.lib.dtos.user

import com.privibex.tweedle.lib.dtos.shared.UrlData
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent keys decode as null.
 */
@Serializable
data class Url(
    val urls: List<UrlData>? = null
)
