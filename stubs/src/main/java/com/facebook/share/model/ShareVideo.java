// Stand-in for the Facebook SDK's ShareVideo.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
	private final Uri m_LocalUrl;

	private ShareVideo(Builder builder) {
		m_LocalUrl = builder.m_LocalUrl;
	}

	public static class Builder {
		private Uri m_LocalUrl;

		public Builder setLocalUrl(Uri localUrl) {
			m_LocalUrl = localUrl;
			return this;
		}

		public ShareVideo build() {
			return new ShareVideo(this);
		}
	}
}
