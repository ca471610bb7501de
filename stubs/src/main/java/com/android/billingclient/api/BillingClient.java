// Stand-in for Google Play Billing's BillingClient: answers unpaid. The connection comes up, the account
// holds no purchases, product queries find each one-time (INAPP) product asked for at a placeholder price
// and no subscription, and a purchase flow ends with USER_CANCELED. Every answer reaches its listener on
// the main Looper, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int SERVICE_TIMEOUT = -3;
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;

		private BillingResponseCode() {}
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";

		private ProductType() {}
	}

	public static final class Builder {
		private PurchasesUpdatedListener m_Listener;

		private Builder() {}

		public Builder setListener(PurchasesUpdatedListener listener) {
			m_Listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * build accepts a null listener and a builder never told enablePendingPurchases, where the
		 * library's builder throws IllegalArgumentException for either.
		 */
		public BillingClient build() {
			return new BillingClient(m_Listener);
		}
	}

	private final PurchasesUpdatedListener m_PurchasesUpdatedListener;
	private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean m_bReady = false;

	protected BillingClient(PurchasesUpdatedListener listener) {
		m_PurchasesUpdatedListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	private static BillingResult result(int responseCode, String debugMessage) {
		return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
	}

	public boolean isReady() {
		return m_bReady;
	}

	/**
	 * Setup here always succeeds and onBillingServiceDisconnected is never called, unlike the
	 * library, which can report an error or a lost service.
	 */
	public void startConnection(final BillingClientStateListener listener) {
		m_MainHandler.post(new Runnable() {
			@Override
			public void run() {
				m_bReady = true;
				listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
			}
		});
	}

	public void endConnection() {
		m_bReady = false;
	}

	/**
	 * None of the query, flow, message, consume or acknowledge calls checks m_bReady, so they
	 * answer before startConnection and after endConnection, where the library's client gives
	 * SERVICE_DISCONNECTED.
	 */
	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final List<ProductDetails> details = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product product : params.m_ProductList) {
			if (ProductType.INAPP.equals(product.m_kProductType))
				details.add(new StoreProduct(product.m_kProductId));
		}
		m_MainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
			}
		});
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		m_MainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>());
			}
		});
	}

	public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, final PurchaseHistoryResponseListener listener) {
		m_MainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), new ArrayList<PurchaseHistoryRecord>());
			}
		});
	}

	/**
	 * No message is ever shown and the listener always gets NO_ACTION_NEEDED with no token, where
	 * the library may show one and report SUBSCRIPTION_STATUS_UPDATED.
	 */
	public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, final InAppMessageResponseListener listener) {
		m_MainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null));
			}
		});
		return result(BillingResponseCode.OK, "");
	}

	/**
	 * The purchase screen "opens" (OK) and the user leaves it without buying: USER_CANCELED reaches the
	 * PurchasesUpdatedListener afterwards, with no purchase list.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		m_MainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (m_PurchasesUpdatedListener != null)
					m_PurchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
			}
		});
		return result(BillingResponseCode.OK, "");
	}

	/**
	 * Consume and acknowledge always fail with ITEM_NOT_OWNED, whatever token is given, where the
	 * library acts on the token of an owned purchase.
	 */
	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		m_MainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.getPurchaseToken());
			}
		});
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		m_MainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	/** A one-time product of the store, at a placeholder price. */
	private static final class StoreProduct extends ProductDetails {
		private final String m_kProductId;

		StoreProduct(String productId) {
			m_kProductId = productId;
		}

		@Override
		public String getProductId() {
			return m_kProductId;
		}

		@Override
		public String getProductType() {
			return ProductType.INAPP;
		}

		@Override
		public String getTitle() {
			return m_kProductId;
		}

		@Override
		public String getName() {
			return m_kProductId;
		}

		@Override
		public String getDescription() {
			return "";
		}

		@Override
		public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
			return new OneTimePurchaseOfferDetails() {
				@Override
				public String getFormattedPrice() {
					return "$0.99";
				}

				@Override
				public long getPriceAmountMicros() {
					return 990000L;
				}

				@Override
				public String getPriceCurrencyCode() {
					return "USD";
				}
			};
		}

		@Override
		public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
			return Collections.emptyList();
		}
	}
}
