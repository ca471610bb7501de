/*
 * Receives the broadcasts the Twitter tweet composer sends after a compose attempt and relays the
 * outcome. On success it reports the tweet id through the XlAccountAPI listener. On failure it
 * shows an error dialog through TwitterSDK, and a cancel is only logged.
 */
package com.dalrovel.sdk.ibridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrovel.sdk.XlAccountAPI;

public class TwitterReceiver extends BroadcastReceiver {
    static final String TAG = "TwitterReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            Log.e(TAG, "TweetUpload onReceive intent == null");
            return;
        }
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // Stays 0 when the intent has no extras, and Bundle.getLong also returns 0 when the
            // key is absent.
            Long tweetId = 0L;
            if (null != intent.getExtras()) {
                tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");
            }
            Log.d(TAG, "TweetUpload success. tweetId: " + tweetId);

            // When the XlAccountAPI singleton has not been created, the success is only logged.
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_TWITTER_SHARE_SUCC, tweetId.toString());
            }
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            Log.e(TAG, "TweetUpload failed: " + intent.toString());
            TwitterSDK.OnUploadFailed();
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            Log.d(TAG, "TweetUpload cancel: " + intent.toString());
        }
    }
}
