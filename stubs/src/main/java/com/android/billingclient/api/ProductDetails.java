// Stand-in for Google Play Billing's ProductDetails: the type the code reads a product's details through.
// The stand-in BillingClient makes them for the one-time products it is asked about.
package com.android.billingclient.api;

import java.util.List;

public abstract class ProductDetails {
	public static abstract class OneTimePurchaseOfferDetails {
		public abstract String getFormattedPrice();

		public abstract long getPriceAmountMicros();

		public abstract String getPriceCurrencyCode();
	}

	public static abstract class SubscriptionOfferDetails {
		public abstract PricingPhases getPricingPhases();

		public abstract String getOfferToken();
	}

	public static abstract class PricingPhases {
		public abstract List<PricingPhase> getPricingPhaseList();
	}

	public static abstract class PricingPhase {
		public abstract String getFormattedPrice();

		public abstract long getPriceAmountMicros();

		public abstract String getPriceCurrencyCode();

		public abstract String getBillingPeriod();
	}

	public abstract String getProductId();

	public abstract String getProductType();

	public abstract String getTitle();

	public abstract String getName();

	public abstract String getDescription();

	public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

	public abstract List<SubscriptionOfferDetails> getSubscriptionOfferDetails();
}
