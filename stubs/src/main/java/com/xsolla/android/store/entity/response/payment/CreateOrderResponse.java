// Stand-in for Xsolla's CreateOrderResponse (com.xsolla.android.store.entity.response.payment): an order's
// pay station token (orders fail here, so none is made).
package com.xsolla.android.store.entity.response.payment;

public class CreateOrderResponse {
	public String getToken() {
		return null;
	}
}
