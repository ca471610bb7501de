// Stand-in for the Facebook SDK's ShareHashtag: the stand-in dialogs never show it, so it keeps nothing.
package com.facebook.share.model;

public final class ShareHashtag {
	public static class Builder {
		public Builder setHashtag(String hashtag) {
			return this;
		}

		public ShareHashtag build() {
			return new ShareHashtag();
		}
	}
}
