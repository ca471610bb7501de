// Stand-in for Facebook Audience Network's InterstitialAd: never loads. The listener given to withAdListener(...)
// of its load config is registered on the ad by loadAd(config); loadAd() reports onError to the registered
// listener (none before a loadAd(config)), posted to the main Looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	public class LoadConfigBuilder {
		private InterstitialAdListener m_ConfigListener = null;

		public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
			m_ConfigListener = listener;
			return this;
		}

		public LoadAdConfig build() {
			return new LoadAdConfig(m_ConfigListener);
		}
	}

	public class LoadAdConfig {
		private final InterstitialAdListener m_ConfigListener;

		LoadAdConfig(InterstitialAdListener listener) {
			m_ConfigListener = listener;
		}
	}

	private InterstitialAdListener m_Listener = null;

	public InterstitialAd(Context context, String placementId) {
	}

	public LoadConfigBuilder buildLoadAdConfig() {
		return new LoadConfigBuilder();
	}

	public void loadAd(LoadAdConfig config) {
		m_Listener = config.m_ConfigListener;
		loadAd();
	}

	public void loadAd() {
		final InterstitialAdListener listener = m_Listener;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, new AdError(AdError.NO_FILL)));
	}

	public boolean show() {
		return false;
	}

	public boolean isAdLoaded() {
		return false;
	}

	public boolean isAdInvalidated() {
		return false;
	}
}
