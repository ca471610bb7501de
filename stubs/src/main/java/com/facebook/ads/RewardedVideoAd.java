// Stand-in for Facebook Audience Network's RewardedVideoAd: never loads. The listener given to withAdListener(...)
// of its load config is registered on the ad by loadAd(config); loadAd() reports onError to the registered
// listener (none before a loadAd(config)), posted to the main Looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
	public class LoadConfigBuilder {
		private RewardedVideoAdListener m_ConfigListener = null;

		public LoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
			m_ConfigListener = listener;
			return this;
		}

		public LoadAdConfig build() {
			return new LoadAdConfig(m_ConfigListener);
		}
	}

	public class LoadAdConfig {
		private final RewardedVideoAdListener m_ConfigListener;

		LoadAdConfig(RewardedVideoAdListener listener) {
			m_ConfigListener = listener;
		}
	}

	private RewardedVideoAdListener m_Listener = null;

	public RewardedVideoAd(Context context, String placementId) {
	}

	public LoadConfigBuilder buildLoadAdConfig() {
		return new LoadConfigBuilder();
	}

	public void loadAd(LoadAdConfig config) {
		m_Listener = config.m_ConfigListener;
		loadAd();
	}

	public void loadAd() {
		final RewardedVideoAdListener listener = m_Listener;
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
