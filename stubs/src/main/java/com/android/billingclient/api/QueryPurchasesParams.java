// Stand-in for Google Play Billing's QueryPurchasesParams (the stand-in client reads nothing from it).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
	public static final class Builder {
		private Builder() {}

		public Builder setProductType(String productType) {
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}

	private QueryPurchasesParams() {}

	public static Builder newBuilder() {
		return new Builder();
	}
}
