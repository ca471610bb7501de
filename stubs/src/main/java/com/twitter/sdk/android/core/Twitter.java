// Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android.core): initialize only logs.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
	static final String TAG = "Twitter";

	private Twitter() {}

	public static void initialize(TwitterConfig config) {
		Log.d(TAG, "Twitter Kit not available: initialize does nothing.");
	}
}
