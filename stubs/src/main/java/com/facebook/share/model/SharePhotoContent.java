// Stand-in for the Facebook SDK's SharePhotoContent: the stand-in dialogs never show it, so it keeps nothing.
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {
	public static class Builder {
		public Builder addPhoto(SharePhoto photo) {
			return this;
		}

		public Builder setShareHashtag(ShareHashtag shareHashtag) {
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent();
		}
	}
}
