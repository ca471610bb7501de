// Stand-in for Facebook Audience Network's InterstitialAd: never loads. withAdListener(...) of its load
// config registers the listener on the ad, and loadAd() reports onError to it, posted to the main Looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	public class LoadConfigBuilder {
		public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
			m_Listener = listener;
			return this;
		}

		public LoadAdConfig build() {
			return new LoadAdConfig();
		}
	}

	public class LoadAdConfig {
	}

	private InterstitialAdListener m_Listener = null;

	public InterstitialAd(Context context, String placementId) {
	}

	public LoadConfigBuilder buildLoadAdConfig() {
		return new LoadConfigBuilder();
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
