/*
 * Calls the Twitter API client library using configuration held in static fields, which a lazily
 * created singleton fills from string resources. getInstance must run before the other methods,
 * since its constructor loads the client ID, client secret and callback URL that the OAuth 2.0
 * service and the API credentials are built from. getAccessToken requests a token on a background
 * thread and stores it in mOAuth2AccessToken, which getUserInfo and RevokeToken then read.
 * createTweet instead takes its tokens from the caller, posts on a background thread while a
 * loading indicator is shown, and reports the new tweet ID through the XlAccountAPI listener.
 * uploadMedia posts a Base64-encoded image file on its own thread.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.pkce.PKCE;
import com.github.scribejava.core.pkce.PKCECodeChallengeMethod;
import com.github.scribejava.core.revoke.TokenTypeHint;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.twitter.clientlib.ApiException;
import com.twitter.clientlib.TwitterCredentialsOAuth2;
import com.twitter.clientlib.api.TwitterApi;
import com.twitter.clientlib.auth.TwitterOAuth20Service;
import com.twitter.clientlib.model.Get2UsersMeResponse;
import com.twitter.clientlib.model.TweetCreateRequest;
import com.twitter.clientlib.model.TweetCreateResponse;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TwitterAPI {
    static final String TAG = "TwitterAPI";

    static TwitterAPI m_Inst = null;

    /**
     * Public statics; the constructor fills only the key and secret, and the access token, token
     * secret and bearer token are not assigned in this class.
     */
    public static String m_kAPIKey = "";
    public static String m_kAPISecret = "";
    public static String m_kAccessToken = "";
    public static String m_kAccessTokenSecret = "";
    public static String m_kBearerToken = "";

    /**
     * Used for the OAuth service in getAccessToken and RevokeToken and for the credentials in
     * getUserInfo and createTweet.
     */
    public static String m_kClientID = "";
    public static String m_kClientSecret = "";
    public static String m_kCallbackurl = "";

    /**
     * Static and set by the constructor, which runs only when getInstance creates the singleton.
     */
    private static Activity m_MainAC;

    /**
     * Written by the getAccessToken worker thread and read by getUserInfo and RevokeToken. It
     * stays null until a token request succeeds and is set back to null when a later request
     * fails.
     */
    static OAuth2AccessToken mOAuth2AccessToken = null;
    public static TwitterAPI getInstance(final Activity _ac) {
        if (m_Inst == null) {
            m_Inst = new TwitterAPI(_ac);
        }
        return m_Inst;
    }

    /**
     * Each value is looked up by resource name once, when the singleton is created.
     */
    TwitterAPI(final Activity _ac) {
        m_MainAC = _ac;
        m_kAPIKey = XlUtil.GetStringResourceByName(m_MainAC, "twitter_key");
        m_kAPISecret = XlUtil.GetStringResourceByName(m_MainAC,"twitter_secret");
        m_kClientID = XlUtil.GetStringResourceByName(m_MainAC,"twitter_clientid");
        m_kClientSecret = XlUtil.GetStringResourceByName(m_MainAC,"twitter_clientsecret");
        m_kCallbackurl = XlUtil.GetStringResourceByName(m_MainAC,"twitter_callbackurl");


        Log.i(TAG, "TwitterAPI Init!");
    }

    /**
     * The state and challenge come from TwitterAPIUtil. With the PLAIN method the verifier equals
     * the challenge, so the same string is set as both.
     */
    public static void getAccessToken(TwitterCredentialsOAuth2 _oauth2) {
        Log.i(TAG, "getAccessToken");
        new Thread(new Runnable() {
            @Override
            public void run() {
                TwitterOAuth20Service service = new TwitterOAuth20Service(
                        m_kClientID,
                        m_kClientSecret,
                        m_kCallbackurl, "offline.access tweet.read tweet.write users.read");

                OAuth2AccessToken accessToken = null;
                try {
                    String pkceState = TwitterAPIUtil.Companion.getPKCEState();
                    String pkceChallenge = TwitterAPIUtil.Companion.getPKCEChallenge();
                    PKCE pkce = new PKCE();
                    pkce.setCodeChallenge(pkceChallenge);
                    pkce.setCodeChallengeMethod(PKCECodeChallengeMethod.PLAIN);
                    pkce.setCodeVerifier(pkceChallenge);

                    // The authorization URL is only logged here, built from the same PKCE values
                    // and state used for the token request.
                    Log.d(TAG, "authorization Url: " + service.getAuthorizationUrl(pkce, pkceState));
                    accessToken = service.getAccessToken(pkce, "authorization code");
                    Log.i(TAG, "Access token received.");
                    Log.i(TAG, "Refresh token received.");
                } catch (Exception e) {
                    Log.i(TAG, "Error while getting the access token:\n " + e);
                    e.printStackTrace();
                }
                // Assigned after the try block, so a failed request clears any token stored by an
                // earlier call.
                mOAuth2AccessToken = accessToken;
            }
        }).start();

    }

    /**
     * Runs on the calling thread and needs a prior successful getAccessToken. It builds fresh
     * credentials from the stored access and refresh tokens on each call.
     */
    public static void getUserInfo() {
        TwitterApi apiInstance = new TwitterApi(
                new TwitterCredentialsOAuth2(
                        m_kClientID,
                        m_kClientSecret,
                        mOAuth2AccessToken.getAccessToken(),
                        mOAuth2AccessToken.getRefreshToken()));

        try {
            Get2UsersMeResponse result = apiInstance.users().findMyUser().execute();
            Log.i(TAG, "getUserInfo: " + result.toJson());

            Log.i(TAG, String.format("twitter id: %s username: %s name: %s", result.getData().getId(), result.getData().getUsername(), result.getData().getName()));
        } catch (ApiException e) {
            Log.i(TAG, "getUserInfo error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Credentials are built on the calling thread; the request itself runs on a new thread.
     */
    public static void createTweet(final Activity _ac
            , final String _kAccessToken
            , final String _kAccessTokenSecret
            , final String _kText
            , final String _kLink) {

        final TwitterApi apiInstance = new TwitterApi(
                new TwitterCredentialsOAuth2(
                        m_kClientID,
                        m_kClientSecret,
                        _kAccessToken,
                        _kAccessTokenSecret));

        Log.i(TAG, "createTweet");

        // Shown before the thread starts; both the success path and the ApiException path hide it
        // again.
        XlUtil.ShowLoadingProgress(_ac, "sharing tweet...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                TweetCreateRequest tweetCreateRequest = new TweetCreateRequest();
                // Text and link are joined by a newline into one tweet, so text Hi with link L
                // posts Hi with L on the next line.
                tweetCreateRequest.setText(String.format("%s\n%s", _kText, _kLink));
                try {
                    TweetCreateResponse result = apiInstance.tweets().createTweet(tweetCreateRequest).execute();
                    Log.i(TAG, "TweetUpload success! result: " + result.toJson());

                    String id = "";
                    if (result.getData() != null) {
                        id = result.getData().getId();
                    }

                    // The success event fires only if XlAccountAPI has an instance, and the ID is
                    // empty when the response carries no data.
                    if( XlAccountAPI.m_Inst != null ){
                        XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_TWITTER_SHARE_SUCC, id);
                    }
                    XlUtil.HideLoadingProgress(_ac);
                } catch (ApiException e) {
                    XlUtil.HideLoadingProgress(_ac);
                    Log.i(TAG, "Status code: " + e.getCode());
                    Log.i(TAG, "Reason: " + e.getResponseBody());
                    if (e.getCode() == 401) {
                        XlUtil.showMsgDialog(_ac, e.getResponseBody());

                    } else {
                        XlUtil.showMsgDialog(_ac, e.getResponseBody());
                    }
                }
            }
        }).start();

    }

    /**
     * Package-private and synchronous; it does nothing when no token is stored. Errors are logged,
     * and mOAuth2AccessToken is kept whether or not revocation succeeds.
     */
    void RevokeToken() {
        Log.i(TAG, "RevokeToken");
        if (mOAuth2AccessToken == null)
            return;

        TwitterOAuth20Service service = new TwitterOAuth20Service(
                m_kClientID,
                m_kClientSecret,
                "http://twitter.com",
                "offline.access tweet.read users.read like.write space.read list.read tweet.write like.read");

        try {
            service.revokeToken(mOAuth2AccessToken.getAccessToken(), TokenTypeHint.ACCESS_TOKEN);
        } catch (Exception e) {
            Log.i(TAG, "Error while trying to revoke existing token : " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the whole file into memory and posts its Base64 text as an octet-stream body. A
     * missing file ends the thread with only a log line.
     */
    public static void uploadMedia(final String _kImgPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "uploadMedia image path: " + _kImgPath);
        		    	
                	File Src = new File(_kImgPath);		
                	if( !Src.exists() ) {
                		Log.e(TAG, "ImgShare file not found. path: " + _kImgPath);

                		return;
                	}
                	
                	// Base64.DEFAULT wraps lines at 76 characters, so a 3000-byte file becomes
                	// 4000 characters split across about 53 lines.
                	String strImg = Base64.encodeToString(XlUtil.readFileToBytes(Src), Base64.DEFAULT);
                	
                	OkHttpClient client = new OkHttpClient();

                	MediaType mediaType = MediaType.parse("application/octet-stream");
                	RequestBody body = RequestBody.create(mediaType, strImg);
                	Request request = new Request.Builder()
                	  .url("https://upload.twitter.com/1.1/media/upload.json?media_category=tweet_image")
                	  .post(body)
                	  .build();

                	// FirebasePerfOkHttpClient.execute performs the synchronous OkHttp call
                	// through a wrapper that lets Firebase Performance record it.
                	Response response = FirebasePerfOkHttpClient.execute( client.newCall(request));
                    Log.i(TAG,"uploadMedia response: "+response.toString());

                    if(response.isSuccessful()){
                        String body_result = response.body().string();
                        JSONObject json = new JSONObject(body_result);
                        json.getString("media_id");
                    }
                	
                	response.close();
                } catch (Exception e) {
                    Log.i(TAG, "uploadMedia exception: " + e.toString());
                }
            }
        }).start();
    }


}
