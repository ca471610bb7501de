// Stand-in for Xsolla's UiProjectSetting (com.xsolla.android.store.entity.request.payment).
package com.xsolla.android.store.entity.request.payment;

public class UiProjectSetting {
	public UiProjectSetting() {
	}
}
