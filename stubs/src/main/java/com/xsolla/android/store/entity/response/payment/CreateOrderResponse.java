// Stand-in for Xsolla's CreateOrderResponse (com.xsolla.android.store.entity.response.payment): an order's
// pay station token.
package com.xsolla.android.store.entity.response.payment;

public class CreateOrderResponse {
	private final String m_Token;

	public CreateOrderResponse(String token) {
		m_Token = token;
	}

	public String getToken() {
		return m_Token;
	}
}
