// Stand-in for the Facebook SDK's ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
	private final Uri m_ContentUrl;
	private final String m_Quote;

	private ShareLinkContent(Builder builder) {
		super(builder.m_ShareHashtag);
		m_ContentUrl = builder.m_ContentUrl;
		m_Quote = builder.m_Quote;
	}

	public static class Builder {
		private Uri m_ContentUrl;
		private String m_Quote;
		private ShareHashtag m_ShareHashtag;

		public Builder setContentUrl(Uri contentUrl) {
			m_ContentUrl = contentUrl;
			return this;
		}

		public Builder setQuote(String quote) {
			m_Quote = quote;
			return this;
		}

		public Builder setShareHashtag(ShareHashtag shareHashtag) {
			m_ShareHashtag = shareHashtag;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
