/*
 * Wraps the Play Billing client for one Activity and reports every outcome through a single
 * OnEventListener, tagged with this handler's IAP type. The constructor builds the client and
 * connects on a background thread. Successful setup sets bHasGoogleAccount and loads owned in-app
 * and subscription purchases into two lists, which RetryItem, ConsumeItem and the receipt methods
 * read. Product details are cached in a map keyed by product ID; that map feeds the JSON store
 * list and the shared store currency. A purchase first queries details for one ID and then
 * launches the billing flow. Its result arrives in onPurchasesUpdated, after which callers consume
 * or acknowledge through ConsumeItem.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlHttpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAPHandler implements PurchasesUpdatedListener, ProductDetailsResponseListener {
	static final String TAG = "IAPHandler";
	/**
	 * Passed as the first argument of every listener callback, so one listener serving several
	 * handlers can tell them apart; expected to be IAP_TYPE_IAP or IAP_TYPE_REIAP.
	 */
	int m_nIAPType = 0;				//IAP, ReIAP
	/**
	 * Static, so it is shared by every handler instance. It is filled from the first product
	 * detail that yields a non-empty currency code, and only while it is still empty, so later
	 * responses never overwrite it.
	 */
	static String m_kIAPStoreCurrency = "";

	/**
	 * Built once in the constructor; every query, consume and launch goes through this client and
	 * checks isReady first.
	 */
	private BillingClient m_BillingClient = null;

	/**
	 * Becomes true only when billing setup returns OK. getIAPSkuDetailsList, queryPurchases,
	 * queryPurchaseHistoryAsync and showInAppMessages all return early until then.
	 */
	public boolean bHasGoogleAccount = false;		//no google account. cannot use google service anymore.
	private boolean bReQueryStoreSubsReceipt = false;
	/**
	 * Counts service disconnects since the last successful setup; reset to zero when setup returns
	 * OK.
	 */
	private int m_nStoreReconnectTimes = 0;
	
	/**
	 * Owned purchases from the last successful queryPurchases call. Each list is replaced by the
	 * list object the library delivers, and the in-app list is cleared after a successful consume.
	 */
	List<Purchase> mInApp_InventoryList = new ArrayList<Purchase>();		
	List<Purchase> mSubs_InventoryList = new ArrayList<Purchase>();		
	/**
	 * Product ID to details. Both the INAPP and SUBS queries merge into this map, so an ID
	 * returned by both keeps whichever response arrived last.
	 */
	HashMap<String, ProductDetails> mProductDetailList = new HashMap<String, ProductDetails>();

	/**
	 * Built once from the map on the first call that finds details cached; nothing here resets it,
	 * so later calls return the same string even with a different product list.
	 */
	String m_kIAPSkuDetailsListJson = "";

	Activity mMainAC;
	
	/**
	 * Static order ID of the most recent purchase that onPurchasesUpdated reported as PURCHASED.
	 */
	static String m_kOrderIDTemp = "";

	//****************************************************
	public static final int IAP_TYPE_IAP = 0;
	public static final int IAP_TYPE_REIAP = 1;

	/**
	 * Event codes passed as nEventCode to the listener; the parameters that follow depend on the
	 * code.
	 */
	public static final int IAP_PURCHASE_FAIL = 1;
	public static final int IAP_PURCHASE_SUCCESS = 2;
	public static final int IAP_CONSUME_FAIL = 3;
	public static final int IAP_CONSUME_SUCCESS = 4;
	public static final int IAP_QUERY_INVENTORY_FINISH = 5;

	OnEventListener m_OnEventListener = null;
	//****************************************************
	
	public interface OnEventListener {
		/**
		 * For purchase success kParams holds the purchase text and the profile ID; for failures it
		 * holds a message; for consume events it holds the profile ID.
		 */
		void onEventCall(int nIAPType, int nEventCode, String... kParams);
	}

	public IAPHandler(Activity kMainActivity, int nIAPType) {
		mMainAC = kMainActivity;
		m_nIAPType = nIAPType;

		// setListener(this) routes every purchase result to onPurchasesUpdated, and
		// enablePendingPurchases lets purchases in the pending state be delivered at all.
		m_BillingClient = BillingClient.newBuilder(mMainAC)
				.setListener(this)
				.enablePendingPurchases()
				.build();
		Log.i(TAG, "BillingClient version: 5.0.0");

		// Connecting is asynchronous, so right after construction bHasGoogleAccount is still false
		// and methods that check it return early.
		startConnection();
	}

	public static String getStoreCurrency() {
		return m_kIAPStoreCurrency;
	}

	public void setOnEventListener(OnEventListener _listener) {
		m_OnEventListener = _listener;
	}

	/**
	 * With no listener set, events are silently dropped; no queue is kept for a listener added
	 * later.
	 */
	void notifyOnEventListener(int nEventID, String... kParam) {
		if (m_OnEventListener != null)
			m_OnEventListener.onEventCall(m_nIAPType, nEventID, kParam);
	}

	//----------------------------------------------------------
	public static String getOrderID() {
		return m_kOrderIDTemp;
	}
	//----------------------------------------------------------
	
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult == null) {
			Log.e(TAG, "onPurchasesUpdated: null BillingResult");
			return;
		}

		int responseCode = billingResult.getResponseCode();
		String debugMessage = billingResult.getDebugMessage();

		Log.i(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
		// The acknowledged and unacknowledged counts are only logged; nothing below uses them.
		if (purchases != null) {
			Log.i(TAG, "onPurchasesUpdated list: " + purchases.size() + " purchase(s)");
			int acknowledgedCount = 0;
			int unacknowledgedCount = 0;
			for (Purchase purchase : purchases) {
				if (purchase.isAcknowledged()) {
					acknowledgedCount++;
				}
				else {
					unacknowledgedCount++;
				}
			}
			Log.i(TAG, "logAcknowledgementStatus: acknowledged = " + acknowledgedCount +
					" unacknowledged = " + unacknowledgedCount);
		}

		switch (responseCode) {
			case BillingClient.BillingResponseCode.OK:
				if (purchases == null) {
					Log.i(TAG, "onPurchasesUpdated: null purchase list");
					notifyOnEventListener(IAP_PURCHASE_FAIL, "Not purchase list");
				}
				else
				{
					// Only the first purchase in the delivered list is examined. A non-PURCHASED
					// (pending) state is logged without any event, so the caller hears nothing
					// until a later query or RetryItem reports it.
					int iPurchaseState = purchases.get(0).getPurchaseState();
					if (iPurchaseState == Purchase.PurchaseState.PURCHASED)
					{
						m_kOrderIDTemp = purchases.get(0).getOrderId();
						// The second parameter is the profile ID that launchPurchaseFlow set from
						// the caller's payload. For example, PurchaseItem("gem_100", "p42", ...)
						// comes back here with "p42".
						notifyOnEventListener(IAP_PURCHASE_SUCCESS, purchases.get(0).toString(), purchases.get(0).getAccountIdentifiers().getObfuscatedProfileId());
						Log.i(TAG, "Purchase successful.");
					}
					else {
						Log.i(TAG, "Purchase is PENDING " + iPurchaseState);
					}
				}
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
				// This message carries a coded prefix before the text, so a listener can match the
				// cancel case by its start rather than its wording.
				notifyOnEventListener(IAP_PURCHASE_FAIL, "-1005:User cancelled");
				break;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "The user already owns this item");
				break;
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				Log.i(TAG, "onPurchasesUpdated: " +
						"Requested action on the item failed since it is not owned by the user.");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "Requested action on the item failed since it is not owned by the user.");
				break;
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
				Log.i(TAG, "onPurchasesUpdated: Network connection is down");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "Network connection is down");
				break;
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
				Log.i(TAG, "onPurchasesUpdated: " +
						"The app is not connected to the Play Store service via the Google Play Billing Library.");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "The app is not connected to the Play Store service via the Google Play Billing Library.");
				break;
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
				Log.i(TAG, "onPurchasesUpdated: " +
						"A user billing error occurred during processing.\n" +
						"The Play Store app on the user's device is out of date.\n" +
						"The user is in an unsupported country.\n" +
						"The user is an enterprise user and their enterprise admin has disabled users from making purchases.\n" +
						"Google Play is unable to charge the user\u2019s payment method.\n");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "A user billing error occurred during processing.\n" +
						"The Play Store app on the user's device is out of date.\n" +
						"The user is in an unsupported country.\n" +
						"The user is an enterprise user and their enterprise admin has disabled users from making purchases.\n" +
						"Google Play is unable to charge the user\u2019s payment method.\n");
				break;
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
				Log.i(TAG, "onPurchasesUpdated: " +
						"The requested product is not available for purchase.\n" +
						"Please ensure the product is available in the user\u2019s country.\n" +
						"If you recently changed the country availability and are still receiving this error then it may be because of a propagation delay.\n");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "The requested product is not available for purchase.\n" +
						"Please ensure the product is available in the user\u2019s country.\n" +
						"If you recently changed the country availability and are still receiving this error then it may be because of a propagation delay.\n");
				break;
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
				Log.i(TAG, "onPurchasesUpdated: " +
						"Developer error means that Google Play does not recognize the configuration.\n" +
						"Make sure you have configured the application correctly in the Google Play Console.\n" +
						"The product ID must match and the APK you are using must be signed with release keys.\n");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "Developer error means that Google Play does not recognize the configuration.\n" +
						"Make sure you have configured the application correctly in the Google Play Console.\n" +
						"The product ID must match and the APK you are using must be signed with release keys.\n");
				break;
			case BillingClient.BillingResponseCode.ERROR:
				Log.i(TAG, "onPurchasesUpdated: " +
						"Fatal error during the API action.\n" +
						"This is an internal Google Play error that may be transient or due to an unexpected condition during processing.\n");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "Fatal error during the API action.\n" +
						"This is an internal Google Play error that may be transient or due to an unexpected condition during processing.\n");
				break;
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
				Log.i(TAG, "onPurchasesUpdated: " +
						"The requested feature is not supported by the Play Store on the current device.");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "The requested feature is not supported by the Play Store on the current device.");
				break;
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
				Log.i(TAG, "onPurchasesUpdated: " +
						"The request has reached the maximum timeout before Google Play responds.");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "The request has reached the maximum timeout before Google Play responds.");
				break;
			// Any response code not listed above still ends as a purchase failure, so the listener
			// receives exactly one event for each non-OK result.
			default:
				Log.i(TAG, "onPurchasesUpdated: " +
						"Unknow error");
				notifyOnEventListener(IAP_PURCHASE_FAIL, "Unknow error");
				break;
		}
	}

	@Override
	public void onProductDetailsResponse(BillingResult billingResult,
										 List<ProductDetails> productDetailsList) {
		if (billingResult == null) {
			Log.e(TAG, "Store onSkuDetailsResponse: null BillingResult");
			return;
		}

		int responseCode = billingResult.getResponseCode();
		String debugMessage = billingResult.getDebugMessage();
		// Receives the results of both async queries that getIAPSkuDetailsList starts, one for
		// INAPP and one for SUBS; each call merges its items into the map.
		switch (responseCode) {
			case BillingClient.BillingResponseCode.OK:
				if (productDetailsList == null) {
					Log.i(TAG, "Store onSkuDetailsResponse: null ProductDetails list");
				} else {
					String kSkuTypes = "";
					for (ProductDetails details : productDetailsList) {
						mProductDetailList.put(details.getProductId(), details);
						// If getPriceCurrencyCode returns "" (for example, a subscription with no
						// offers), the currency stays empty and the next item gets a chance to set
						// it.
						if (m_kIAPStoreCurrency.isEmpty())
							m_kIAPStoreCurrency = getPriceCurrencyCode(details);
						// Holds only the type of the last item; used just for the log line below.
						kSkuTypes = details.getProductType();
					}
					Log.i(TAG, "Store onProductDetailsResponse type: " + kSkuTypes + " count " + productDetailsList.size());
				}
				break;
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
			case BillingClient.BillingResponseCode.ERROR:
				Log.e(TAG, "Store onProductDetailsResponse: " + responseCode + " " + debugMessage);
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				Log.i(TAG, "Store onProductDetailsResponse: " + responseCode + " " + debugMessage);
				break;
			// These response codes are not expected.
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
			default:
				Log.e(TAG, "Store onProductDetailsResponse (not expected): " + responseCode + " " + debugMessage);
		}
	}

	//---------------------------------------------------------------------------->
	boolean isReady() {
		// Treats a missing client as not ready, so callers can rely on this one check before
		// touching m_BillingClient.
		if (m_BillingClient == null) {
			Log.i(TAG, "BillingClient is null");
			return false;
		}
		return m_BillingClient.isReady();
	}
	
	/**
	 * Starts a connection only when the client is not ready; a ready client makes this a no-op.
	 */
	void startConnection() {
		if (!isReady())
		{
			// The connection request runs on a new thread, and its callbacks drive the rest of
			// setup: OK triggers the inventory query, and a disconnect triggers a bounded retry.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "BillingClient: Start connection...");
					try {
						m_BillingClient.startConnection(new BillingClientStateListener() {
							@Override
							public void onBillingSetupFinished(BillingResult billingResult) {
								int responseCode = billingResult.getResponseCode();
								String debugMessage = billingResult.getDebugMessage();
								if (responseCode == BillingClient.BillingResponseCode.OK) {
									Log.i(TAG, "BillingClient has connected");
									// Resetting the counter here gives each successful connection
									// a fresh set of three reconnect attempts.
									m_nStoreReconnectTimes = 0;
									bHasGoogleAccount = true;
									// Inventory is loaded right after setup, so RetryItem and
									// HasInventory see owned purchases without an explicit call.
									queryPurchases();
								} else {
									Log.e(TAG, "BillingClient error : " + responseCode + " " + debugMessage);
								}
							}

							@Override
							public void onBillingServiceDisconnected() {
								Log.i(TAG, "onBillingServiceDisconnected");
								m_nStoreReconnectTimes++;
								// Disconnects 1, 2 and 3 each call startConnection again; the
								// fourth disconnect only logs, and the client stays disconnected
								// until something else calls startConnection.
								if (m_nStoreReconnectTimes > 3) {
									Log.e(TAG, "Error to connect Google Billing Service.");
								} else {
									startConnection();
								}
							}
						});
					} catch (Exception e) {
						Log.i(TAG,e.getLocalizedMessage());
					}
				}
			}).start();
		}
	}

	//List -->ISkuDetails
	String productsToIAPList(ProductDetails details) {
		try {
			JSONObject childItemJson = new JSONObject();
			childItemJson.put("productId", details.getProductId());
			childItemJson.put("type", details.getProductType());
			childItemJson.put("title", details.getTitle());
			childItemJson.put("name", details.getName());
			childItemJson.put("description", details.getDescription());
			if (details.getProductType().contentEquals(BillingClient.ProductType.INAPP)) {
				//one pricingPhase
				childItemJson.put("price", details.getOneTimePurchaseOfferDetails().getFormattedPrice());
				childItemJson.put("price_amount_micros", details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
				childItemJson.put("price_currency_code", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
			} else if (details.getProductType().contentEquals(BillingClient.ProductType.SUBS)) {
				//subscription: first pricingPhase of the first offer
				if (details.getSubscriptionOfferDetails().size() > 0 && details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 0)
				{
					ProductDetails.PricingPhase pricingPhase = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
					childItemJson.put("price", pricingPhase.getFormattedPrice());
					childItemJson.put("price_amount_micros", pricingPhase.getPriceAmountMicros());
					childItemJson.put("price_currency_code", pricingPhase.getPriceCurrencyCode());
					childItemJson.put("subscriptionPeriod", pricingPhase.getBillingPeriod());
				}

			}

			return childItemJson.toString();
		} catch (Exception e) {
			Log.i(TAG, String.format("make IAP_StoreList %s compatible exception: %s", details.getProductType(), e.getLocalizedMessage()));
		}
		return details.toString();
	}

	/**
	 * Returns "" for null details, for an unrecognized type, or for a subscription with no offer
	 * or no pricing phase; otherwise uses the same price source as productsToIAPList.
	 */
	public String getPriceCurrencyCode(ProductDetails details) {
		String currencyCode = "";
		if (details != null) {
			if (details.getProductType().contentEquals(BillingClient.ProductType.INAPP))
				currencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
			else if (details.getProductType().contentEquals(BillingClient.ProductType.SUBS)) {
				if (details.getSubscriptionOfferDetails().size() > 0 &&
						details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 0)
					currencyCode = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
			}
		}
		else
		{
			Log.e(TAG, "getPriceCurrencyCode ProductDetails = null");
		}
		return currencyCode;
	}

	/**
	 * Falls back to 1000000 micros (1.0 in currency units) whenever no price is found. A found
	 * price of 0.99 comes back as 990000.
	 */
	public long getPriceAmountMicros(ProductDetails details) {
		long iCurrencyNum = 1000000L;
		if (details != null) {
			if (details.getProductType().contentEquals(BillingClient.ProductType.INAPP))
				iCurrencyNum = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
			else if (details.getProductType().contentEquals(BillingClient.ProductType.SUBS)) {
				if (details.getSubscriptionOfferDetails().size() > 0 &&
						details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 0)
					iCurrencyNum = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
			}
		}
		else
		{
			Log.e(TAG, "getPriceAmountMicros ProductDetails = null");
		}
		return iCurrencyNum;
	}
	//---------------------------------------------------------------------------->
	public String getIAPSkuDetailsList(List<String> productList) {
		if (!isReady() || !bHasGoogleAccount) {
			Log.i(TAG, "getIAPSkuDetailsList not ready");
			return "";
		}

		if (productList.size() == 0) {
			Log.i(TAG, "getIAPSkuDetailsList not list");
			return "";
		}

		// The map is checked as a whole, so once either response has added anything, later calls
		// build the list from whatever is cached at that moment.
		if (mProductDetailList.size() == 0) {
			Log.i(TAG, "getIAPSkuDetailsList query count: " + productList.size());
			//add Consumable products
			List<QueryProductDetailsParams.Product> kInAppProductList = new ArrayList<>();
			// Every ID is queried as both INAPP and SUBS, because the caller's list does not say
			// which type each product is.
			for (String item : productList) {
				QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
						.setProductId(item)
						.setProductType(BillingClient.ProductType.INAPP)
						.build();
				kInAppProductList.add(product);
			}
			QueryProductDetailsParams inAppQueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
					.setProductList(kInAppProductList)
					.build();
			m_BillingClient.queryProductDetailsAsync(inAppQueryProductDetailsParams, this);

			//add subscription products
			List<QueryProductDetailsParams.Product> kSubsProductList = new ArrayList<>();
			for (String item : productList) {
				QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
						.setProductId(item)
						.setProductType(BillingClient.ProductType.SUBS)
						.build();
				kSubsProductList.add(product);
			}
			QueryProductDetailsParams subsQueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
					.setProductList(kSubsProductList)
					.build();
			m_BillingClient.queryProductDetailsAsync(subsQueryProductDetailsParams, this);

			// An empty string here means details were requested, not that the products are
			// missing.
			return "";
		}

		if (m_kIAPSkuDetailsListJson.isEmpty())
		{
			JSONArray jsonArray = new JSONArray();
			// IDs with no cached details are skipped. Each array element is a JSON string rather
			// than a nested object, because productsToIAPList returns text.
			for (int i = 0; i < productList.size(); i++) {
				ProductDetails details = mProductDetailList.get(productList.get(i));
				if (details != null) {
					jsonArray.put(productsToIAPList(details));
				}
			}

			Log.i(TAG, "getIAPSkuDetailsList store count: " + jsonArray.length());
			m_kIAPSkuDetailsListJson = jsonArray.toString();
		}
		return m_kIAPSkuDetailsListJson;
	}

	public ProductDetails getIAPStoreSkuDetails(String kItemName) {
		// Returns null both when nothing is cached yet and when this ID is unknown.
		if (mProductDetailList.size() == 0)
			return null;
		return mProductDetailList.get(kItemName);
	}
	//---------------------------------------------------------------------------->
	void queryPurchases() {
		if (!isReady() || !bHasGoogleAccount) {
			Log.i(TAG, "queryPurchases billingClient not ready");
			return;
		}

		//Query Inventory Async network request
		new Thread(new Runnable() {
			public void run() {
				//QueryPurchases Consumable
				m_BillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
						int responseCode = billingResult.getResponseCode();
						String debugMessage = billingResult.getDebugMessage();
						Log.i(TAG, String.format("queryPurchases inapp responseCode: %s debugMessage: %s", responseCode, debugMessage));
						if (responseCode == BillingClient.BillingResponseCode.OK)
						{
							// The old list is emptied and the field is then pointed at the list
							// object the library delivered.
							mInApp_InventoryList.clear();
							mInApp_InventoryList = list;
							Log.i(TAG, String.format("queryPurchases was successful. Consume Item: %d",mInApp_InventoryList.size()));
						}
					}
				});
				//QueryPurchases Subscription
				m_BillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
						int responseCode = billingResult.getResponseCode();
						String debugMessage = billingResult.getDebugMessage();
						Log.i(TAG, String.format("queryPurchases subs responseCode: %s debugMessage: %s", responseCode, debugMessage));
						if (responseCode == BillingClient.BillingResponseCode.OK)
						{
							mSubs_InventoryList.clear();
							mSubs_InventoryList = list;
							Log.i(TAG, String.format("queryPurchases was successful. Subscription Item: %d",mSubs_InventoryList.size()));
						}
					}
				});
				// Sent from this background thread once both async requests have been issued.
				notifyOnEventListener(IAP_QUERY_INVENTORY_FINISH, "");
			}
		}).start();
	}

	//(Subscription)
	void queryPurchaseHistoryAsync() {
		if (!isReady() || !bHasGoogleAccount) {
			Log.i(TAG, "queryPurchaseHistoryAsync billingClient not ready");
			return;
		}

		QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder()
				.setProductType(BillingClient.ProductType.SUBS)
				.build();
		m_BillingClient.queryPurchaseHistoryAsync(params, new PurchaseHistoryResponseListener() {
			@Override
			public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();
				Log.i(TAG, String.format("queryPurchaseHistoryAsync responseCode: %s debugMessage: %s", responseCode, debugMessage));
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
						Log.i(TAG, String.format("PurchaseHistoryRecord: %s",  purchaseHistoryRecord.toString()));
					}
				}
			}
		});
	}

	/**
	 * Asks Play to show transactional in-app messages over the given activity. On
	 * SUBSCRIPTION_STATUS_UPDATED the purchase token is only logged, and no event is sent.
	 */
	void showInAppMessages(Activity kActivity) {
		if (!isReady() || !bHasGoogleAccount) {
			Log.i(TAG, "queryPurchaseHistoryAsync billingClient not ready");
			return;
		}

		InAppMessageParams inappMessageParams = InAppMessageParams.newBuilder()
				.addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
				.build();
		m_BillingClient.showInAppMessages(kActivity, inappMessageParams, new InAppMessageResponseListener() {
			@Override
            public void onInAppMessageResponse(InAppMessageResult inAppMessageResult) {
                String purchaseToken = "";
				if (inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED) {
					Log.i(TAG, "onInAppMessageResponse NO_ACTION_NEEDED");
				} else if (inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
					purchaseToken = inAppMessageResult.getPurchaseToken();
					Log.i(TAG, "onInAppMessageResponse SUBSCRIPTION_STATUS_UPDATED: " + purchaseToken);
				}
            }
		});
	}

	//---------------------------------------------------------------------------->
	String getSubsItems() {
		JSONArray jsonArray = new JSONArray();

		for (Purchase purchasesList : mSubs_InventoryList) {
			if (mProductDetailList != null) {
				for(String id:purchasesList.getProducts()){
					ProductDetails details = mProductDetailList.get(id);
					if (details != null) {
						jsonArray.put(productsToIAPList(details));
					}
				}
			}
		}
		return jsonArray.toString();
	}


	public String getSubscribeReceipt() {
		// Returns "" when no subscription was found by the last inventory query.
		if (mSubs_InventoryList == null || mSubs_InventoryList.size() == 0) {
			Log.i(TAG, "No purchased subscribe item.");
			return "";
		}
		JSONArray jsonArray = new JSONArray();
		for (Purchase purchaseHistoryRecord : mSubs_InventoryList) {
			// Each element is the purchase's original JSON text from Play, as a string.
			jsonArray.put(purchaseHistoryRecord.getOriginalJson());
		}
		return jsonArray.toString();
	}


	/**
	 * Always reports IAP_PURCHASE_SUCCESS, with the receipt array or "" when no subscriptions are
	 * owned, so the listener must check whether the first parameter is empty.
	 */
	public void checkSubscribeReceipt() {
		String receipt = getSubscribeReceipt();
		notifyOnEventListener(IAP_PURCHASE_SUCCESS, receipt, "");
	}


	//----------------------------------------------------------------------------
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// The connection is ended only when the client is ready; a client that never connected is
		// left alone.
		if (m_BillingClient != null && m_BillingClient.isReady()) {
			m_BillingClient.endConnection();
		}
	}

	/**
	 * Refreshing on resume picks up purchases completed or changed while the activity was in the
	 * background.
	 */
	public void onResume() {
		Log.i(TAG, "onResume");

		//Check Google Play active items
		queryPurchases();
	}
	//----------------------------------------------------------------------------

	//purchase
	void launchPurchaseFlow(ProductDetails details, String kCustomPayload) {
		if (details == null) {
			Log.i(TAG, "launchPurchaseFlow ProductDetails is null");
			return;
		}

		if (!isReady()) {
			Log.e(TAG, "launchPurchaseFlow billingClient is not ready.");
			return;
		}

		String selectedOfferToken = "";
		if (details.getProductType().contentEquals(BillingClient.ProductType.SUBS) &&
				details.getSubscriptionOfferDetails() != null && details.getSubscriptionOfferDetails().size() > 0) {
 			int selectedOfferIndex = 0;
			selectedOfferToken = details.getSubscriptionOfferDetails().get(selectedOfferIndex).getOfferToken();
			Log.i(TAG, String.format("subs: %s offers: %d selectedOfferIndex: %d offerToken: %s",
					details.getProductId(), details.getSubscriptionOfferDetails().size(), selectedOfferIndex, selectedOfferToken));
        }

 		BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                selectedOfferToken.isEmpty() ? BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details) :
         			BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).setOfferToken(selectedOfferToken);

		List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
		productDetailsParamsList.add(productDetailsParamsBuilder.build());
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(XlAccountAPI.GetUserID())
				.setObfuscatedProfileId(kCustomPayload).build();
        // The returned result only says whether the sheet launched; the purchase outcome arrives
        // later in onPurchasesUpdated.
        BillingResult billingResult = m_BillingClient.launchBillingFlow(mMainAC, billingFlowParams);
		Log.i(TAG, "PurchaseItem: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
	}


	// We query the SKUDetails of the product before Purchase.
	public void PurchaseItem(String _kItemID, String _kPayload, int type) {
		if (!isReady()) {
			Log.e(TAG, "PurchaseItem billingClient is not ready.");
			return;
		}

		Log.i(TAG, String.format("PurchaseItem, launching purchase flow: %s type: %s", _kItemID, type));

		String productType = BillingClient.ProductType.INAPP;
		if (type == IAP_TYPE_REIAP)
			productType = BillingClient.ProductType.SUBS;

		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		productList.add(QueryProductDetailsParams.Product.newBuilder()
				.setProductId(_kItemID)
				.setProductType(productType)
				.build());

		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
				.setProductList(productList)
				.build();
		m_BillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult,
												 List<ProductDetails> productDetailsList) {
				if (billingResult == null) {
					Log.e(TAG, "Store onSkuDetailsResponse: null BillingResult");
					return;
				}

				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();
				switch (responseCode) {
					case BillingClient.BillingResponseCode.OK:
						if (productDetailsList == null) {
							Log.i(TAG, "Store onSkuDetailsResponse: null ProductDetails list");
						} else {
							String kSkuTypes = "";
							for (ProductDetails details : productDetailsList) {
								// Only a detail whose ID exactly matches the request launches the
								// flow. If none match, nothing is launched and no failure event is
								// sent, only the log.
								if (details.getProductId().contentEquals(_kItemID)) {
									kSkuTypes = details.getProductType();
									launchPurchaseFlow(details, _kPayload);
									break;
								}
							}
							Log.i(TAG, "Store onProductDetailsResponse type: " + kSkuTypes + " count " + productDetailsList.size());
						}
						break;
					case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
					case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
					case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
					case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
					case BillingClient.BillingResponseCode.ERROR:
						Log.e(TAG, "Store onProductDetailsResponse: " + responseCode + " " + debugMessage);
						break;
					case BillingClient.BillingResponseCode.USER_CANCELED:
						Log.i(TAG, "Store onProductDetailsResponse: " + responseCode + " " + debugMessage);
						break;
					// These response codes are not expected.
					case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
					case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
					case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
					default:
						Log.e(TAG, "Store onProductDetailsResponse (not expected): " + responseCode + " " + debugMessage);
				}
			}
		});
	}

	/**
	 * Re-reports owned purchases so a caller can finish delivering them. It returns early only
	 * when both lists are empty.
	 */
	public void RetryItem() {
		if (mInApp_InventoryList == null || mInApp_InventoryList.size() == 0) {
			if (mSubs_InventoryList == null || mSubs_InventoryList.size() == 0) {
				Log.i(TAG, "No purchased item need to retry.");
				return;
			}
		}
		// Retry only the first consumable purchase that has a product
		for (Purchase purchase : mInApp_InventoryList) {
			if (purchase == null)
				continue;
			Iterator<String> it = purchase.getProducts().iterator();
			if (it.hasNext()) {
				// product item ID
				String ProductID = it.next();
				Log.i(TAG, "RetryItem get Purchase ProductID[" + ProductID + "] payload[" + purchase.getAccountIdentifiers().getObfuscatedProfileId() + "]");

				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					// The retry is logged through XlHttpLog before the same success event that
					// onPurchasesUpdated sends.
					XlHttpLog.EventLog_purchase_retry(ProductID, purchase.getOrderId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
					notifyOnEventListener(IAP_PURCHASE_SUCCESS, purchase.toString(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
				} else {
					Log.i(TAG, "Purchase is PENDING " + purchase.getPurchaseState());
				}
				return;
			}
		}

		for (Purchase purchase : mSubs_InventoryList) {
			if (purchase == null)
				continue;
			Iterator<String> it = purchase.getProducts().iterator();
			// Every product of the subscription is visited. A purchased and unacknowledged one is
			// reported per product, so a multi-product subscription can send several success
			// events.
			while (it.hasNext()) {
				// product item ID
				String ProductID = it.next();
				Log.i(TAG, "RetryItem get Purchase ProductID[" + ProductID + "] payload[" + purchase.getAccountIdentifiers().getObfuscatedProfileId() + "]");
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					//if purchase is acknowledged
					if (!purchase.isAcknowledged()) {
						XlHttpLog.EventLog_purchase_retry(ProductID, purchase.getOrderId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
						notifyOnEventListener(IAP_PURCHASE_SUCCESS, purchase.toString(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
					} else {
						Log.i(TAG, "Subs Purchase is " + "Acknowledged: " + purchase.getPurchaseState() + " isAutoRenew: " + purchase.isAutoRenewing());
					}
				} else {
					Log.i(TAG, "Subs Purchase is " + "PENDING: " + purchase.getPurchaseState());
					// Here you can confirm to the user that they've started the pending
					// purchase, and to complete it, they should follow instructions that
					// are given to them. You can also choose to remind the user in the
					// future to complete the purchase if you detect that it is still
					// pending.
				}
			}
			// The break stops after the first non-null subscription, so at most one subscription
			// is examined per call.
			break;
		}
	}


	/**
	 * Consumes a PURCHASED in-app purchase by its token. The listener gets CONSUME_SUCCESS or
	 * CONSUME_FAIL with the purchase's profile ID; other states only log.
	 */
	void handleConsumable(Purchase purchase) {
		Log.i(TAG, "handleConsumable: " + purchase.getProducts());

		if (!isReady()) {
			Log.e(TAG, "handleConsumable billingClient is not ready.");
			return;
		}

		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			ConsumeParams consumeParams =
					ConsumeParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
			ConsumeResponseListener listener = new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
					Log.i(TAG, "onConsumeResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
					// On success the in-app list is emptied, so the same purchase cannot be
					// consumed twice before the next queryPurchases refills it.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
						notifyOnEventListener(IAP_CONSUME_SUCCESS,  purchase.getAccountIdentifiers().getObfuscatedProfileId());
						//let refresh in next round.
						mInApp_InventoryList.clear();
					} else {
						notifyOnEventListener(IAP_CONSUME_FAIL,  purchase.getAccountIdentifiers().getObfuscatedProfileId());
					}
				}
			};
			m_BillingClient.consumeAsync(consumeParams, listener);
		} else {
			Log.i(TAG, "handleConsumable PurchaseState " + purchase.getPurchaseState() + " is not PURCHASED");
		}
	}

	/**
	 * Acknowledges a PURCHASED subscription. An already acknowledged one returns with no event, so
	 * callers waiting for CONSUME_SUCCESS get nothing in that case.
	 */
	void handleNonConsumable(Purchase purchase) {
		Log.i(TAG, "handleNonConsumable: " + purchase.getProducts());

		if (!isReady()) {
			Log.e(TAG, "handleNonConsumable billingClient is not ready.");
			return;
		}

		// Acknowledge the purchase if it hasn't already been acknowledged.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			if (purchase.isAcknowledged())
			{
				Log.i(TAG, "handleNonConsumable isAcknowledged");
				return;
			}

			AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
			AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
					int responseCode = billingResult.getResponseCode();
					Log.i(TAG, "onAcknowledgePurchaseResponse: " + responseCode + " " + billingResult.getDebugMessage());
					if (responseCode == BillingClient.BillingResponseCode.OK) {
						// Purchase acknowledged.
						notifyOnEventListener(IAP_CONSUME_SUCCESS, purchase.getAccountIdentifiers().getObfuscatedProfileId());
					} else {
						notifyOnEventListener(IAP_CONSUME_FAIL, purchase.getAccountIdentifiers().getObfuscatedProfileId());
					}
				}
			};
			m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
		} else {
			Log.i(TAG, "handleNonConsumable PurchaseState " + purchase.getPurchaseState() + " is not PURCHASED");
		}
	}

	/**
	 * A subscription is matched by product ID and acknowledged. The in-app branch does not compare
	 * IDs; it consumes the first entry of the in-app list, whatever product it holds.
	 */
	public void ConsumeItem(String kItemID, String kPayload) {
		Log.i(TAG, "ConsumeItem: " + kItemID);
		//Subs
		for (Purchase purchase : mSubs_InventoryList) {
			if (purchase.getProducts().contains(kItemID)) {
				handleNonConsumable(purchase);
				return;
			}
		}

		//Consume
		for (Purchase purchase : mInApp_InventoryList) {
			handleConsumable(purchase);
			return;
		}

		Log.i(TAG, "No item need to consume");
	}

	/**
	 * True when either inventory list from the last query holds at least one purchase.
	 */
	public boolean HasInventory() {
		if ((mInApp_InventoryList == null || mInApp_InventoryList.size() == 0) && (mSubs_InventoryList == null || mSubs_InventoryList.size() == 0))
			return false;
		return true;
	}
}
