// Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android.core): the app's key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
	}
}
