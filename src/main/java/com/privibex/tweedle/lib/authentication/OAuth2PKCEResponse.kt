package com.privibex.tweedle.lib.authentication

import kotlinx.serialization.Serializable

/**
 * Token endpoint reply. refresh_token is sent only when offline.access was granted.
 */
@Serializable
data class OAuth2PKCEResponse(
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String? = null,
    val scope: String,
    val token_type: String
)
