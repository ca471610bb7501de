// Stand-in for Twitter Kit's TwitterConfig (com.twitter.sdk.android.core): built and handed to
// Twitter.initialize; the stand-in keeps nothing of it.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
	TwitterConfig() {}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder logger(Logger logger) {
			return this;
		}

		public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
			return this;
		}

		public Builder debug(boolean debug) {
			return this;
		}

		public TwitterConfig build() {
			return new TwitterConfig();
		}
	}
}
