// Stand-in for Bugly's CrashReport: no crash report is collected or sent, and the test crashes do nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	private CrashReport() {
	}

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}

	public static String getBuglyVersion(Context context) {
		return "stand-in";
	}

	public static void setUserId(String userId) {
	}

	public static void putUserData(Context context, String key, String value) {
	}

	public static void setAppChannel(Context context, String channel) {
	}

	public static void testJavaCrash() {
	}

	public static void testNativeCrash() {
	}

	public static void testANRCrash() {
	}
}
