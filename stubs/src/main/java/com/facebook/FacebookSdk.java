// Stand-in for the Facebook SDK's FacebookSdk: settings are accepted and kept nowhere.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}

	public static void setAutoInitEnabled(boolean enabled) {
	}

	public static void setAutoLogAppEventsEnabled(boolean enabled) {
	}

	public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
	}

	public static String getSdkVersion() {
		return "stand-in";
	}
}
