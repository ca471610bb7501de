// Stand-in for AppLovin's AppLovinSdk: there is no mediation debugger to show.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
	private static AppLovinSdk m_Inst = null;

	private AppLovinSdk() {
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (m_Inst == null)
			m_Inst = new AppLovinSdk();
		return m_Inst;
	}

	public void showMediationDebugger() {
	}
}
