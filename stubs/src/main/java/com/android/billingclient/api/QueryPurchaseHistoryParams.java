// Stand-in for Google Play Billing's QueryPurchaseHistoryParams (the stand-in client reads nothing from it).
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
	public static final class Builder {
		private Builder() {}

		public Builder setProductType(String productType) {
			return this;
		}

		public QueryPurchaseHistoryParams build() {
			return new QueryPurchaseHistoryParams();
		}
	}

	private QueryPurchaseHistoryParams() {}

	public static Builder newBuilder() {
		return new Builder();
	}
}
