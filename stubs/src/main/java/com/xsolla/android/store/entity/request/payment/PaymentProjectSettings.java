// Stand-in for Xsolla's PaymentProjectSettings (com.xsolla.android.store.entity.request.payment); the
// stand-in keeps nothing of it.
package com.xsolla.android.store.entity.request.payment;

public class PaymentProjectSettings {
	public PaymentProjectSettings(UiProjectSetting ui, Object second, String returnUrl, SettingsRedirectPolicy redirectPolicy) {
	}
}
