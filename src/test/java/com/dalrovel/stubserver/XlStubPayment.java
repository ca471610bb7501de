package com.dalrovel.stubserver;

import org.json.JSONException;

/** Test side of web payment: the server stand-in's page answers unpaid, so tests pay an open order here. */
public class XlStubPayment {
	/** Marks the open order paid and returns the receipt JSON that a payment page hands to the SDK. */
	public static String pay(XlStubServer server, String orderKey, String accountId) throws JSONException {
		synchronized (server) {
			XlStubServer.Order order = server.order(orderKey, accountId);
			if (order == null || order.m_nState != XlStubServer.ORDER_OPEN)
				throw new IllegalStateException("no open order " + orderKey);
			order.m_nState = XlStubServer.ORDER_PAID;
			order.m_kPayOrderId = "XP" + order.m_kKey.substring(2);
			order.m_kReceipt = "R" + server.randomText(24);
			return XlStubServer.receipt(order).toString();
		}
	}
}
