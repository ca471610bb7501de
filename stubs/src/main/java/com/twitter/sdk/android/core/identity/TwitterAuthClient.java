// Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android.core.identity): sign-in fails.
// authorize and requestEmail answer failure() on the main Looper, as the Kit answers after its own screens.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
	public TwitterAuthClient() {
	}

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		postFailure(callback, "Twitter Kit not available: authorize failed.");
	}

	public void requestEmail(TwitterSession session, Callback<String> callback) {
		postFailure(callback, "Twitter Kit not available: no email.");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static void postFailure(final Callback<?> callback, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.failure(new TwitterException(msg));
			}
		});
	}
}
