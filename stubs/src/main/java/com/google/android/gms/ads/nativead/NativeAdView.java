// Stand-in for Google Mobile Ads' NativeAdView: a frame that holds a native ad's views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
	private View m_HeadlineView, m_BodyView, m_CallToActionView;
	private MediaView m_MediaView;
	private NativeAd m_NativeAd;

	public NativeAdView(Context context) {
		super(context);
	}

	public void setHeadlineView(View view) { m_HeadlineView = view; }

	public void setBodyView(View view) { m_BodyView = view; }

	public void setCallToActionView(View view) { m_CallToActionView = view; }

	public void setMediaView(MediaView view) { m_MediaView = view; }

	public void setNativeAd(NativeAd ad) { m_NativeAd = ad; }

	public void destroy() { m_NativeAd = null; }
}
