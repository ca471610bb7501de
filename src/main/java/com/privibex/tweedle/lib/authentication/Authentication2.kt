/*
 * Builds the browser URL that starts authorization and, after the redirect returns a code, trades
 * that code for tokens at the token endpoint. The caller must pass the same challenge string to
 * generateAuthenticationUrl and to getAccessToken, and the same callback URL as redirect_uri,
 * because the server checks both against the authorize request. The exchange runs on the IO
 * dispatcher, builds a new OkHttpClient for each call, and returns a Response instead of throwing.
 */
package com.privibex.tweedle.lib.authentication

import com.privibex.tweedle.lib.api.Response
import com.privibex.tweedle.lib.authentication.oauth.OAuthScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * OAuth 2.0 authorization code flow with PKCE (plain method: the challenge is also the verifier).
 * code is the authorization code that the redirect brought back.
 */
class Authentication2(private val code: String, private val clientId: String) {

    companion object {
        private const val AUTHORIZE_URL = "https://twitter.com/i/oauth2/authorize"
        private const val TOKEN_URL = "https://api.twitter.com/2/oauth2/token"

        /**
         * Unknown keys in the token reply are skipped, but a missing required field still fails
         * decoding and ends as Response.Error.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Scopes are joined with single spaces, so [TweetReadScope, OfflineAccessScope] gives
         * "tweet.read offline.access", which the URL builder percent-encodes; state is passed
         * through unchanged.
         */
        fun generateAuthenticationUrl(
            clientId: String,
            scopes: List<OAuthScope>,
            callbackUrl: String,
            state: String,
            challenge: String
        ): String = AUTHORIZE_URL.toHttpUrl().newBuilder()
            .addQueryParameter("response_type", "code")
            .addQueryParameter("client_id", clientId)
            .addQueryParameter("redirect_uri", callbackUrl)
            .addQueryParameter("scope", scopes.joinToString(" ") { it.value })
            .addQueryParameter("state", state)
            .addQueryParameter("code_challenge", challenge)
            .addQueryParameter("code_challenge_method", "plain")
            .build()
            .toString()
    }

    /**
     * Exchanges the code for tokens. A non-2xx reply or any failure answers Response.Error.
     */
    suspend fun getAccessToken(redirectUrl: String, challenge: String): Response<OAuth2PKCEResponse?> =
        withContext(Dispatchers.IO) {
            try {
                // The challenge goes in as code_verifier and must match the code_challenge of the
                // authorize URL exactly.
                val body = FormBody.Builder()
                    .add("code", code)
                    .add("grant_type", "authorization_code")
                    .add("client_id", clientId)
                    .add("redirect_uri", redirectUrl)
                    .add("code_verifier", challenge)
                    .build()
                val request = Request.Builder().url(TOKEN_URL).post(body).build()
                // execute blocks the thread, which is why this runs on Dispatchers.IO; use closes
                // the reply on either branch and when decoding throws.
                OkHttpClient().newCall(request).execute().use { reply ->
                    val text = reply.body?.string() ?: ""
                    if (!reply.isSuccessful) {
                        // The error body is kept in the message, so a 400 reply reads "HTTP 400: "
                        // followed by the server's text.
                        Response.Error(Exception("HTTP ${reply.code}: $text"))
                    } else {
                        Response.Success(json.decodeFromString(OAuth2PKCEResponse.serializer(), text))
                    }
                }
            } catch (e: Exception) {
                Response.Error(e)
            }
        }
}
