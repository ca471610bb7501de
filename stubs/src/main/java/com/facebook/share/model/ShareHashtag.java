// Stand-in for the Facebook SDK's ShareHashtag.
package com.facebook.share.model;

public final class ShareHashtag {
	private final String m_Hashtag;

	private ShareHashtag(Builder builder) {
		m_Hashtag = builder.m_Hashtag;
	}

	public static class Builder {
		private String m_Hashtag;

		public Builder setHashtag(String hashtag) {
			m_Hashtag = hashtag;
			return this;
		}

		public ShareHashtag build() {
			return new ShareHashtag(this);
		}
	}
}
