// Stand-in for Facebook Audience Network's AudienceNetworkAds: never initialised; initialize()
// reports a failed result to the init listener, posted to the main Looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
	public interface InitListener {
		void onInitialized(InitResult result);
	}

	public static class InitResult {
		private final String m_Message;

		InitResult(String message) {
			m_Message = message;
		}

		public String getMessage() {
			return m_Message;
		}
	}

	public static class InitSettingsBuilder {
		private InitListener m_Listener = null;

		InitSettingsBuilder() {
		}

		public InitSettingsBuilder withInitListener(InitListener listener) {
			m_Listener = listener;
			return this;
		}

		public void initialize() {
			final InitListener listener = m_Listener;
			if (listener == null)
				return;
			new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(new InitResult("Audience Network is not available")));
		}
	}

	private AudienceNetworkAds() {
	}

	/**
	 * Always false in this stub, unlike Audience Network, which reports true once initialisation
	 * has succeeded.
	 */
	public static boolean isInitialized(Context context) {
		return false;
	}

	public static InitSettingsBuilder buildInitSettings(Context context) {
		return new InitSettingsBuilder();
	}
}
