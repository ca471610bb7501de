/*
 * Fixed scope strings that generateAuthenticationUrl joins with spaces into the scope parameter.
 * Each scope is a singleton object, so a when over OAuthScope can be exhaustive.
 */
package com.privibex.tweedle.lib.authentication.oauth

/**
 * OAuth 2.0 scopes; value is the scope string sent in the authorize URL.
 */
sealed class OAuthScope(val value: String) {
    object TweetReadScope : OAuthScope("tweet.read")
    object TweetWriteScope : OAuthScope("tweet.write")
    object TweetModerateWrite : OAuthScope("tweet.moderate.write")
    object UserReadScope : OAuthScope("users.read")
    object UserFollowsReadScope : OAuthScope("follows.read")
    object UserFollowsWriteScope : OAuthScope("follows.write")
    object UserMuteReadScope : OAuthScope("mute.read")
    object UserMuteWriteScope : OAuthScope("mute.write")
    object UserBlockReadScope : OAuthScope("block.read")
    object UserBlockWriteScope : OAuthScope("block.write")
    /**
     * Without this scope the token reply carries no refresh_token.
     */
    object OfflineAccessScope : OAuthScope("offline.access")
}
