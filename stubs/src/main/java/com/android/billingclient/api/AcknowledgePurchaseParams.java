// Stand-in for Google Play Billing's AcknowledgePurchaseParams (the stand-in client reads nothing from it).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
	public static final class Builder {
		private Builder() {}

		public Builder setPurchaseToken(String purchaseToken) {
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams();
		}
	}

	private AcknowledgePurchaseParams() {}

	public static Builder newBuilder() {
		return new Builder();
	}
}
