// Stand-in for Facebook Audience Network's NativeAd: never loads. withAdListener(...) of its load config
// registers the listener on the ad, and loadAd(config) reports onError to it, posted to the main Looper.
// With nothing loaded, the ad's texts are null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
	public class LoadConfigBuilder {
		public LoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) {
			return this;
		}

		public LoadConfigBuilder withAdListener(NativeAdListener listener) {
			m_Listener = listener;
			return this;
		}

		public LoadAdConfig build() {
			return new LoadAdConfig();
		}
	}

	public class LoadAdConfig {
	}

	private NativeAdListener m_Listener = null;

	public NativeAd(Context context, String placementId) {
	}

	public LoadConfigBuilder buildLoadAdConfig() {
		return new LoadConfigBuilder();
	}

	public void loadAd(LoadAdConfig config) {
		final NativeAdListener listener = m_Listener;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, new AdError(AdError.NO_FILL)));
	}

	public boolean isAdInvalidated() {
		return false;
	}

	public void unregisterView() {
	}

	public String getAdvertiserName() {
		return null;
	}

	public String getAdBodyText() {
		return null;
	}

	public String getAdSocialContext() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public String getSponsoredTranslation() {
		return null;
	}

	public boolean hasCallToAction() {
		return false;
	}

	public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
	}
}
