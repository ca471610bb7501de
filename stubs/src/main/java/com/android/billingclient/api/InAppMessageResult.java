// Stand-in for Google Play Billing's InAppMessageResult.
package com.android.billingclient.api;

public final class InAppMessageResult {
	public static final class InAppMessageResponseCode {
		public static final int NO_ACTION_NEEDED = 0;
		public static final int SUBSCRIPTION_STATUS_UPDATED = 1;

		private InAppMessageResponseCode() {}
	}

	private final int m_nResponseCode;
	private final String m_kPurchaseToken;

	public InAppMessageResult(int responseCode, String purchaseToken) {
		m_nResponseCode = responseCode;
		m_kPurchaseToken = purchaseToken;
	}

	public int getResponseCode() {
		return m_nResponseCode;
	}

	public String getPurchaseToken() {
		return m_kPurchaseToken;
	}
}
