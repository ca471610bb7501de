// Stand-in for Google Play Billing's ConsumeParams: the token of the purchase to consume.
package com.android.billingclient.api;

public final class ConsumeParams {
	public static final class Builder {
		private String m_kPurchaseToken;

		private Builder() {}

		public Builder setPurchaseToken(String purchaseToken) {
			m_kPurchaseToken = purchaseToken;
			return this;
		}

		/**
		 * A null token is kept here, where the library's build throws instead.
		 */
		public ConsumeParams build() {
			return new ConsumeParams(m_kPurchaseToken);
		}
	}

	private final String m_kPurchaseToken;

	private ConsumeParams(String purchaseToken) {
		m_kPurchaseToken = purchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getPurchaseToken() {
		return m_kPurchaseToken;
	}
}
