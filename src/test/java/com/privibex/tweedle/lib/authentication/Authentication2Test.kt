/*
 * Checks that generateAuthenticationUrl puts each of its arguments into the authorize URL as a
 * query parameter that reads back unchanged after OkHttp parses the URL, with the scopes joined
 * into one space-separated value.
 */
package com.privibex.tweedle.lib.authentication

import com.privibex.tweedle.lib.authentication.oauth.OAuthScope
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test

class Authentication2Test {

    @Test
    fun authenticationUrlCarriesEveryArgument() {
        val scopes = listOf(
            OAuthScope.OfflineAccessScope, OAuthScope.TweetReadScope, OAuthScope.TweetWriteScope,
            OAuthScope.TweetModerateWrite, OAuthScope.UserBlockReadScope, OAuthScope.UserBlockWriteScope,
            OAuthScope.UserFollowsReadScope, OAuthScope.UserFollowsWriteScope, OAuthScope.UserMuteReadScope,
            OAuthScope.UserMuteWriteScope, OAuthScope.UserReadScope
        )
        // The redirect URI holds its own ? and &. Reading it back whole through queryParameter
        // shows it was percent-encoded; unencoded, y=2 would split off as a parameter of its own
        // and redirect_uri would end at x=1.
        val url = Authentication2.generateAuthenticationUrl(
            "client-1", scopes, "com.example.game://twitter?x=1&y=2", "State123", "Challenge456"
        ).toHttpUrl()

        assertEquals("code", url.queryParameter("response_type"))
        assertEquals("client-1", url.queryParameter("client_id"))
        assertEquals("com.example.game://twitter?x=1&y=2", url.queryParameter("redirect_uri"))
        assertEquals("State123", url.queryParameter("state"))
        assertEquals("Challenge456", url.queryParameter("code_challenge"))
        // getAccessToken sends the challenge itself as the verifier, which only the plain method accepts.
        assertEquals("plain", url.queryParameter("code_challenge_method"))
        // The names are compared as a set, so only the eleven names matter, not the order in which
        // they are joined.
        assertEquals(
            setOf("offline.access", "tweet.read", "tweet.write", "tweet.moderate.write", "block.read", "block.write",
                "follows.read", "follows.write", "mute.read", "mute.write", "users.read"),
            url.queryParameter("scope")!!.split(" ").toSet()
        )
    }
}
