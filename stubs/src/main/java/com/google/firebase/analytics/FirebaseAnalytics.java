// Stand-in for Firebase Analytics: events, properties and ids are dropped; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics s_Inst;

	private FirebaseAnalytics() {}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (s_Inst == null) s_Inst = new FirebaseAnalytics();
		return s_Inst;
	}

	/**
	 * This and the collection switch below are ignored, unlike the real SDK, where they set the
	 * session timeout and whether data is collected.
	 */
	public void setSessionTimeoutDuration(long milliseconds) {}

	public void setAnalyticsCollectionEnabled(boolean enabled) {}

	public void setUserProperty(String name, String value) {}

	public void setUserId(String id) {}

	public void logEvent(String name, Bundle params) {}

	public static class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_CATEGORY = "item_category";
		public static final String ITEM_NAME = "item_name";
		public static final String CURRENCY = "currency";
		public static final String PRICE = "price";
		public static final String QUANTITY = "quantity";
		public static final String VALUE = "value";
		public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
	}

	public static class Event {
		public static final String BEGIN_CHECKOUT = "begin_checkout";
		public static final String ADD_PAYMENT_INFO = "add_payment_info";
		public static final String PURCHASE = "purchase";
		public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
	}
}
