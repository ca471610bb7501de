// Stand-in for AppLovin's AppLovinPrivacySettings: the flags are accepted and kept nowhere.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
	private AppLovinPrivacySettings() {
	}

	public static void setHasUserConsent(boolean hasUserConsent, Context context) {
	}

	public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
	}

	public static void setDoNotSell(boolean doNotSell, Context context) {
	}
}
