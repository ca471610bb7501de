// Stand-in for Google Play Billing's BillingResult: a response code and a debug message.
package com.android.billingclient.api;

public final class BillingResult {
	public static final class Builder {
		private int m_nResponseCode;
		private String m_kDebugMessage = "";

		private Builder() {}

		public Builder setResponseCode(int responseCode) {
			m_nResponseCode = responseCode;
			return this;
		}

		public Builder setDebugMessage(String debugMessage) {
			m_kDebugMessage = debugMessage;
			return this;
		}

		public BillingResult build() {
			return new BillingResult(m_nResponseCode, m_kDebugMessage);
		}
	}

	private final int m_nResponseCode;
	private final String m_kDebugMessage;

	private BillingResult(int responseCode, String debugMessage) {
		m_nResponseCode = responseCode;
		m_kDebugMessage = debugMessage;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public int getResponseCode() {
		return m_nResponseCode;
	}

	public String getDebugMessage() {
		return m_kDebugMessage;
	}
}
