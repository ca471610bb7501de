// Stand-in for Firebase Crashlytics: keys, user ids and exceptions are dropped; nothing is reported.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
	private static FirebaseCrashlytics s_Inst;

	private FirebaseCrashlytics() {}

	public static synchronized FirebaseCrashlytics getInstance() {
		if (s_Inst == null) s_Inst = new FirebaseCrashlytics();
		return s_Inst;
	}

	public void setUserId(String id) {}

	public void setCustomKey(String key, String value) {}

	public void recordException(Throwable throwable) {}
}
