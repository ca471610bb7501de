// Stand-in for Facebook Audience Network's AdView (a banner; a real, empty View): never loads.
// The listener given to withAdListener(...) of its load config is registered on the ad by loadAd(config);
// loadAd() reports onError to the registered listener (none before a loadAd(config)), posted to the main Looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
	public class LoadConfigBuilder {
		private AdListener m_ConfigListener = null;

		public LoadConfigBuilder withAdListener(AdListener listener) {
			m_ConfigListener = listener;
			return this;
		}

		public LoadAdConfig build() {
			return new LoadAdConfig(m_ConfigListener);
		}
	}

	public class LoadAdConfig {
		private final AdListener m_ConfigListener;

		LoadAdConfig(AdListener listener) {
			m_ConfigListener = listener;
		}
	}

	private AdListener m_Listener = null;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
	}

	public LoadConfigBuilder buildLoadAdConfig() {
		return new LoadConfigBuilder();
	}

	public void loadAd(LoadAdConfig config) {
		m_Listener = config.m_ConfigListener;
		loadAd();
	}

	public void loadAd() {
		final AdListener listener = m_Listener;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, new AdError(AdError.NO_FILL)));
	}

	public void destroy() {
		m_Listener = null;
	}
}
