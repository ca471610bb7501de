/*
 * Runs an OAuth 2.0 PKCE login against the Twitter API and posts tweets with the tokens it gets.
 * auth2 builds an authorization URL from a fresh state and challenge and opens it in a web view.
 * getAccessToken later exchanges the returned code, using that same stored challenge, for access
 * and refresh tokens kept in the companion object. createTweet and getUserInfo build credentials
 * from those stored tokens on a background thread. When a tweet fails with status 401, its text,
 * link and media id are saved and auth2 runs in mode 1, so the next token exchange posts the saved
 * tweet again.
 */
package com.dalrovel.sdk.ibridge

import android.app.Activity
import android.util.Log

import com.twitter.clientlib.ApiException
import com.twitter.clientlib.TwitterCredentialsOAuth2
import com.twitter.clientlib.api.TwitterApi
import com.twitter.clientlib.model.TweetCreateRequest
import com.twitter.clientlib.model.TweetCreateRequestMedia
import com.twitter.clientlib.model.TweetCreateResponse
import com.privibex.tweedle.lib.api.Response
import com.privibex.tweedle.lib.authentication.Authentication2
import com.privibex.tweedle.lib.authentication.oauth.OAuthScope
import com.dalrovel.sdk.XlAccountAPI
import com.dalrovel.sdk.XlUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class Tweedle {

    /**
     * All state lives in the companion object, so every caller shares one set of tokens, PKCE
     * values and pending tweet fields, and the last writer wins.
     */
    companion object {
        val TAG = "Tweedle"

        /**
         * Assigned by auth2 and by the 401 path of createTweet; getAccessToken reads it, so one of
         * those must have run before a code is exchanged.
         */
        lateinit var m_Activity : Activity
        /**
         * State and challenge are replaced on each auth2 call, so an exchange must follow the
         * auth2 call that built the URL its code came from.
         */
        var m_kState:String = ""
        var m_kChallenge:String = ""
        var m_kAccess_token : String = ""
        var m_kRefresh_token : String = ""
        /**
         * Text, link and media id hold the tweet that mode 1 sends again after a new login.
         */
        var m_kText : String = ""
        var m_kLink : String = ""
        var m_kMediaID : String = ""

        /**
         * auth2 returns early while this is true.
         */
        private var m_bIsRunning: Boolean = false
        var m_nAuth2Mode: Int = 0

        fun auth2(_ac:Activity, _mode: Int) {
            if (m_bIsRunning) {
                Log.i(TAG, "auth2 running..")
                return
            }
            m_nAuth2Mode = _mode
            m_Activity = _ac
            // The PKCE values change only when this posted block runs on the UI thread, not at the
            // moment auth2 returns.
            _ac.runOnUiThread {
                m_kState = TwitterAPIUtil.getPKCEState()
                m_kChallenge = TwitterAPIUtil.getPKCEChallenge()

                // Offline access is the scope that makes the server issue a refresh token along
                // with the access token.
                val scopes : List<OAuthScope> = listOf(
                    OAuthScope.OfflineAccessScope,
                    OAuthScope.TweetReadScope,
                    OAuthScope.TweetWriteScope,
                    OAuthScope.TweetModerateWrite,
                    OAuthScope.UserBlockReadScope,
                    OAuthScope.UserBlockWriteScope,
                    OAuthScope.UserFollowsReadScope,
                    OAuthScope.UserFollowsWriteScope,
                    OAuthScope.UserMuteReadScope,
                    OAuthScope.UserMuteWriteScope,
                    OAuthScope.UserReadScope
                )
                val kUrl = Authentication2.generateAuthenticationUrl(
                    TwitterAPI.m_kClientID, scopes, TwitterAPI.m_kCallbackurl, m_kState, m_kChallenge)
                XlAccountAPI.OpenWebView(kUrl)
            }
        }
        fun getAccessToken(_kCode:String, _mode: Int) {
            Log.i(TAG, "getAccessToken mode: $_mode")
            // The exchange runs on Dispatchers.Default in a scope of its own, and runBlocking does
            // not wait for a job launched in another scope, so this call returns before the tokens
            // are set.
            runBlocking {
                val coroutineScope  = CoroutineScope(Dispatchers.Default)
                coroutineScope.launch {
                    val oauthObj = Authentication2(_kCode, TwitterAPI.m_kClientID)
                    val response = oauthObj.getAccessToken(TwitterAPI.m_kCallbackurl, m_kChallenge)
                    Log.i(TAG, "getAccessToken response: $response")
                    if (response is Response.Success) {
                        m_kAccess_token = response.data!!.access_token
                        // toString() turns a null refresh token into the text "null".
                        m_kRefresh_token = response.data!!.refresh_token.toString()
                    }
                    // Cancelling here ends the scope once its work is done; the lines below still
                    // run because none of them suspends.
                    coroutineScope.cancel()
                    // token values are kept out of the log
                    Log.i(TAG, "access_token and refresh_token updated")

                    // Mode 0 reports the login, or its failure when the exchange did not succeed.
                    // Mode 1 retries the saved tweet with whatever tokens are stored, including
                    // earlier ones when the exchange did not succeed.
                    if (_mode == 0) {
                        if (response is Response.Success)
                            TwitterSDK.getInstance(m_Activity).notifyOnEventListener(TwitterSDK.EVENT_TWITTER_LOGIN_SUCCESS, m_kAccess_token, m_kRefresh_token)
                        else
                            TwitterSDK.getInstance(m_Activity).notifyOnEventListener(TwitterSDK.EVENT_TWITTER_LOGIN_FAIL)
                    } else if (_mode == 1) {
                        createTweet(m_Activity, m_kText, m_kLink, m_kMediaID)
                    }
                }

            }
        }

        fun createTweet(_ac:Activity, _kText:String, _kLink:String, _kMediaID:String ) {
            Log.i(TAG, "createTweet")
            // The progress indicator is shown before the thread starts and is hidden on both the
            // success path and the ApiException path.
            XlUtil.ShowLoadingProgress(_ac, "Tweet uploading...")
            Thread {

                val credentials = TwitterCredentialsOAuth2(
                    TwitterAPI.m_kClientID, TwitterAPI.m_kClientSecret,
                    m_kAccess_token, m_kRefresh_token)
                val apiInstance = TwitterApi(credentials)

                val body = TweetCreateRequest().apply {
                    // Example: text "Hi" with link "L" gives "Hi\nL"; an empty link still leaves a
                    // trailing newline.
                    text = _kText + "\n" + _kLink
                    // Media is attached only for a non-empty id, so an empty id sends a text-only
                    // tweet.
                    if (_kMediaID.length > 0) {
                        val media = TweetCreateRequestMedia().apply {
                            mediaIds = listOf(_kMediaID)
                        }
                        setMedia(media) }
                }

                try {
                    val result: TweetCreateResponse = apiInstance.tweets().createTweet(body).execute()
                    Log.i(TAG, "TweetUpload success. tweetId: $result")
                    XlAccountAPI.m_Inst?.apply {
                        // A response without an id is reported as an empty string.
                        notifyOnEventListener(XlAccountAPI.EVENTCALL_TWITTER_SHARE_SUCC, result.data?.id ?: "")
                    }
                    XlUtil.HideLoadingProgress(_ac)
                } catch (e: ApiException) {
                    XlUtil.HideLoadingProgress(_ac)
                    Log.i(TAG, "ApiException: ${e.localizedMessage}")
                    Log.i(TAG, "Status code: ${e.code}")
                    // On 401 the tweet is saved and a new login starts in mode 1, so
                    // getAccessToken sends it again; any other status shows the response body in a
                    // dialog.
                    if (e.code == 401) {
                        m_Activity = _ac
                        m_kText = _kText
                        m_kLink = _kLink
                        m_kMediaID = _kMediaID
                        auth2(_ac, 1)
                    } else {
                        XlUtil.showMsgDialog(_ac, e.responseBody)
                    }
                }
            }.start()
        }

        /**
         * Fetches the signed-in user with the stored tokens and only logs the result; nothing is
         * returned to the caller.
         */
        fun getUserInfo() {
            Log.i(TAG, "getUserInfo")
            Thread {
                val credentials = TwitterCredentialsOAuth2(
                    TwitterAPI.m_kClientID, TwitterAPI.m_kClientSecret,
                    m_kAccess_token, m_kRefresh_token
                )
                val apiInstance = TwitterApi(credentials)

                try {
                    val result = apiInstance.users().findMyUser().execute()
                    Log.i(TAG, "getUserInfo response: $result")
                    // Missing fields are formatted as "null".
                    val kInfo = String.format("twitter id: %s username: %s name: %s",
                    result?.data?.id, result?.data?.username, result?.data?.name
                    )
                    Log.i(TAG, kInfo)
                } catch (e: ApiException) {
                    Log.i(TAG, "ApiException: ${e.localizedMessage}")
                    Log.i(TAG, "Status code: ${e.code}")
                }

            }.start()
        }
    }

    /**
     * Logs the argument and returns it unchanged.
     */
    fun test(arg:String): String {
        Log.i(TAG, "test function call. return String: $arg")
        return arg
    }
}
