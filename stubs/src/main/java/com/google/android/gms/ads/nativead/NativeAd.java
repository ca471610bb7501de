// Stand-in for Google Mobile Ads' NativeAd. The stand-in AdLoader never loads one, so nothing makes one.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;

public abstract class NativeAd {
	public interface OnNativeAdLoadedListener {
		void onNativeAdLoaded(NativeAd nativeAd);
	}

	public abstract ResponseInfo getResponseInfo();

	public abstract String getHeadline();

	public abstract String getBody();

	public abstract String getCallToAction();

	public abstract MediaContent getMediaContent();

	public abstract void destroy();
}
