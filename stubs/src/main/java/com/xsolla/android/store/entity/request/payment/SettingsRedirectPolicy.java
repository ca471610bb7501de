// Stand-in for Xsolla's SettingsRedirectPolicy (com.xsolla.android.store.entity.request.payment); the
// stand-in keeps nothing of it.
package com.xsolla.android.store.entity.request.payment;

public class SettingsRedirectPolicy {
	public SettingsRedirectPolicy(String condition, int delay, String manualStatus, String buttonCaption) {
	}
}
