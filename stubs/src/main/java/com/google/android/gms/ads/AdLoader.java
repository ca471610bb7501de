// Stand-in for Google Mobile Ads' AdLoader: native ad loads fail (no fill), reported to the AdListener on
// the main Looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
	public static final class Builder {
		private AdListener m_AdListener;

		public Builder(Context context, String adUnitId) {
		}

		/**
		 * The listener is dropped, unlike the real Builder, which calls it with each native ad
		 * that loads.
		 */
		public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
			return this;
		}

		public Builder withAdListener(AdListener adListener) {
			m_AdListener = adListener;
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(m_AdListener);
		}
	}

	private final AdListener m_AdListener;

	private AdLoader(AdListener adListener) {
		m_AdListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (m_AdListener != null)
					m_AdListener.onAdFailedToLoad(new LoadAdError("No fill."));
			}
		});
	}
}
