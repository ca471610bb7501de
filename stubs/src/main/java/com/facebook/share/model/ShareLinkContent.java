// Stand-in for the Facebook SDK's ShareLinkContent: the stand-in dialogs never show it, so it keeps nothing.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
	public static class Builder {
		public Builder setContentUrl(Uri contentUrl) {
			return this;
		}

		public Builder setQuote(String quote) {
			return this;
		}

		public Builder setShareHashtag(ShareHashtag shareHashtag) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent();
		}
	}
}
