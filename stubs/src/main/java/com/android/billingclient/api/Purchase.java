// Stand-in for Google Play Billing's Purchase: read from the purchase's JSON. The stand-in BillingClient
// reports no purchases, so only a caller that already holds purchase JSON makes one.
// Keys read: orderId, productId, purchaseToken, purchaseState (a Purchase.PurchaseState value),
// acknowledged, autoRenewing, obfuscatedProfileId.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
	public static final class PurchaseState {
		public static final int PURCHASED = 1;

		private PurchaseState() {}
	}

	private final String m_kOriginalJson;
	private final JSONObject m_Json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		m_kOriginalJson = jsonPurchaseInfo;
		m_Json = new JSONObject(jsonPurchaseInfo);
	}

	public int getPurchaseState() {
		return m_Json.optInt("purchaseState");
	}

	public String getOrderId() {
		return m_Json.optString("orderId");
	}

	public AccountIdentifiers getAccountIdentifiers() {
		return new AccountIdentifiers(m_Json.optString("obfuscatedProfileId", null));
	}

	public boolean isAcknowledged() {
		return m_Json.optBoolean("acknowledged");
	}

	public boolean isAutoRenewing() {
		return m_Json.optBoolean("autoRenewing");
	}

	public List<String> getProducts() {
		List<String> products = new ArrayList<String>();
		if (m_Json.has("productId"))
			products.add(m_Json.optString("productId"));
		return products;
	}

	public String getPurchaseToken() {
		return m_Json.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return m_kOriginalJson;
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + m_kOriginalJson;
	}
}
