// Stand-in for the Facebook SDK's SharePhoto.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto {
	private final Bitmap m_Bitmap;
	private final Uri m_ImageUrl;

	private SharePhoto(Builder builder) {
		m_Bitmap = builder.m_Bitmap;
		m_ImageUrl = builder.m_ImageUrl;
	}

	public static class Builder {
		private Bitmap m_Bitmap;
		private Uri m_ImageUrl;

		public Builder setBitmap(Bitmap bitmap) {
			m_Bitmap = bitmap;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			m_ImageUrl = imageUrl;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
