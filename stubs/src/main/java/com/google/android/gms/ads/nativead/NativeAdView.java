// Stand-in for Google Mobile Ads' NativeAdView: a frame for a native ad's views (no ad ever loads, so
// the views and the ad it is given are not kept).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
	public NativeAdView(Context context) {
		super(context);
	}

	public void setHeadlineView(View view) { }

	public void setBodyView(View view) { }

	public void setCallToActionView(View view) { }

	public void setMediaView(MediaView view) { }

	public void setNativeAd(NativeAd ad) { }

	public void destroy() { }
}
