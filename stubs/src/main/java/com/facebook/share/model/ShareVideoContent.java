// Stand-in for the Facebook SDK's ShareVideoContent: the stand-in dialogs never show it, so it keeps nothing.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
	public static class Builder {
		public Builder setVideo(ShareVideo video) {
			return this;
		}

		public Builder setShareHashtag(ShareHashtag shareHashtag) {
			return this;
		}

		public ShareVideoContent build() {
			return new ShareVideoContent();
		}
	}
}
