// Stand-in for Facebook Audience Network's RewardedVideoAd: never loads. withAdListener(...) of its load
// config registers the listener on the ad, and loadAd() reports onError to it, posted to the main Looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
	public class LoadConfigBuilder {
		public LoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
			m_Listener = listener;
			return this;
		}

		public LoadAdConfig build() {
			return new LoadAdConfig();
		}
	}

	public class LoadAdConfig {
	}

	private RewardedVideoAdListener m_Listener = null;

	public RewardedVideoAd(Context context, String placementId) {
	}

	public LoadConfigBuilder buildLoadAdConfig() {
		return new LoadConfigBuilder();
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
