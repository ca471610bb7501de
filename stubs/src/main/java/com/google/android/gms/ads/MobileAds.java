// Stand-in for Google Mobile Ads' MobileAds: initialisation completes with no mediation adapters, and the
// Ad Inspector cannot open here. Callbacks arrive on the main Looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
	private MobileAds() {}

	public static String getVersion() {
		return "0.0.0-stand-in";
	}

	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationComplete(new InitializationStatus() {
					@Override
					public Map<String, AdapterStatus> getAdapterStatusMap() {
						return new HashMap<String, AdapterStatus>();
					}
				});
			}
		});
	}

	/**
	 * The configuration is dropped, unlike the real SDK, which applies it (test device IDs, for
	 * example) to later ad requests.
	 */
	public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
	}

	public static void openAdInspector(Context context, final OnAdInspectorClosedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdInspectorClosed(new AdInspectorError("Ad Inspector is not available."));
			}
		});
	}
}
