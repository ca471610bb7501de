// Stand-in for Facebook Audience Network's AdView (a banner; a real, empty View): never loads.
// withAdListener(...) of its load config registers the listener on the ad, and loadAd() reports
// onError to it, posted to the main Looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
	public class LoadConfigBuilder {
		public LoadConfigBuilder withAdListener(AdListener listener) {
			m_Listener = listener;
			return this;
		}

		public LoadAdConfig build() {
			return new LoadAdConfig();
		}
	}

	public class LoadAdConfig {
	}

	private AdListener m_Listener = null;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
	}

	public LoadConfigBuilder buildLoadAdConfig() {
		return new LoadConfigBuilder();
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
