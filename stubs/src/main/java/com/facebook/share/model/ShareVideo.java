// Stand-in for the Facebook SDK's ShareVideo: the stand-in dialogs never show it, so it keeps nothing.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
	public static class Builder {
		public Builder setLocalUrl(Uri localUrl) {
			return this;
		}

		public ShareVideo build() {
			return new ShareVideo();
		}
	}
}
