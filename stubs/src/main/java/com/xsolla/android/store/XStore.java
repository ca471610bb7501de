// Stand-in for Xsolla's XStore (com.xsolla.android.store): no order can be created. createOrderByItemSku
// answers onError on the main Looper.
package com.xsolla.android.store;

import android.os.Handler;
import android.os.Looper;

import com.xsolla.android.store.callbacks.CreateOrderCallback;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;

public class XStore {
	private XStore() {}

	public static void init(int projectId, String token) {
	}

	public static void createOrderByItemSku(final CreateOrderCallback callback, String itemSku, PaymentOptions options, int quantity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(new Exception("Xsolla not available"), "Xsolla not available");
			}
		});
	}
}
