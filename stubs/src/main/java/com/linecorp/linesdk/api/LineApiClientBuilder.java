// Stand-in for the LINE SDK's LineApiClientBuilder (com.linecorp.linesdk.api): builds a client that has no
// session, so logout has nothing to do.
package com.linecorp.linesdk.api;

import android.content.Context;
import android.util.Log;

public class LineApiClientBuilder {
	static final String TAG = "LineApiClientBuilder";

	public LineApiClientBuilder(Context context, String channelId) {
	}

	public LineApiClient build() {
		return new LineApiClient() {
			@Override
			public void logout() {
				Log.d(TAG, "LINE SDK not available: no session to log out.");
			}
		};
	}
}
