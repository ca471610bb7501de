// Stand-in for Google Mobile Ads' NativeAdOptions.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
	public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;

	public static final class Builder {
		/**
		 * Ignored; the real Builder keeps the ratio.
		 */
		public Builder setMediaAspectRatio(int mediaAspectRatio) {
			return this;
		}

		public Builder setVideoOptions(VideoOptions videoOptions) {
			return this;
		}

		public NativeAdOptions build() {
			return new NativeAdOptions();
		}
	}

	private NativeAdOptions() {}
}
