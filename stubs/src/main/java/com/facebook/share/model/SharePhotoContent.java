// Stand-in for the Facebook SDK's SharePhotoContent.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> m_Photos;

	private SharePhotoContent(Builder builder) {
		super(builder.m_ShareHashtag);
		m_Photos = new ArrayList<>(builder.m_Photos);
	}

	public static class Builder {
		private final List<SharePhoto> m_Photos = new ArrayList<>();
		private ShareHashtag m_ShareHashtag;

		public Builder addPhoto(SharePhoto photo) {
			if (photo != null)
				m_Photos.add(photo);
			return this;
		}

		public Builder setShareHashtag(ShareHashtag shareHashtag) {
			m_ShareHashtag = shareHashtag;
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
