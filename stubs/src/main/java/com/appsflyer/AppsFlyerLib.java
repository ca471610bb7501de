// Stand-in for AppsFlyer's AppsFlyerLib: nothing is sent, no user id is handed out, and the
// conversion listener is never called.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
	private static AppsFlyerLib m_Inst = null;

	private AppsFlyerLib() {
	}

	public static synchronized AppsFlyerLib getInstance() {
		if (m_Inst == null)
			m_Inst = new AppsFlyerLib();
		return m_Inst;
	}

	public void setCollectIMEI(boolean collect) {
	}

	public void setAndroidIdData(String androidId) {
	}

	public void setCustomerUserId(String userId) {
	}

	public void setDebugLog(boolean enabled) {
	}

	/**
	 * Always gives an empty string here, while the AppsFlyer SDK returns the device's AppsFlyer
	 * id.
	 */
	public String getAppsFlyerUID(Context context) {
		return "";
	}

	public String getSdkVersion() {
		return "stand-in";
	}

	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
		return this;
	}

	public void start(Context context) {
	}

	public void updateServerUninstallToken(Context context, String token) {
	}

	public void anonymizeUser(boolean anonymize) {
	}

	public void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... emails) {
	}

	public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
	}
}
