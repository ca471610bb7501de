// Stand-in for Twitter Kit's ComposerActivity (com.twitter.sdk.android.tweetcomposer): only its Builder,
// whose Intent opens nothing.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity {
	private ComposerActivity() {}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder session(TwitterSession session) {
			return this;
		}

		public Builder text(String text) {
			return this;
		}

		public Builder image(Uri imageUri) {
			return this;
		}

		public Intent createIntent() {
			return new Intent();
		}
	}
}
