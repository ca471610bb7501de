// Stand-in for Xsolla's PaymentOptions (com.xsolla.android.store.entity.request.payment); the stand-in
// keeps nothing of it.
package com.xsolla.android.store.entity.request.payment;

public class PaymentOptions {
	public PaymentOptions(Object first, Object second, boolean isSandbox, PaymentProjectSettings settings, Object fifth) {
	}
}
