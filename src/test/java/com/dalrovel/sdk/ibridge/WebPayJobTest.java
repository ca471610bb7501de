package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.R;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.stubserver.XlStubPayment;
import com.dalrovel.stubserver.XlStubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web payment (jobs.md §9): the server stand-in's payment page, played by the test as the page's script would
 * (Robolectric's WebView runs no JS): it calls the JS object `xlgame` that XlWebViewImp gave the WebView.
 * The page answers unpaid; the test pays an order with XlStubPayment.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPayJobTest {
	static final String GEM1 = "com.example.gem1";

	private final XlStubServer[] m_Server = new XlStubServer[1];
	private Activity m_Game;
	private String m_LastUrl;

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void webPaymentJobs() throws Exception {
		m_Game = GameHost.start(m_Server).get();
		assertTrue("quick login", GameHost.quickLogin());

		// The page answers unpaid: the test pays the order (XlStubPayment) and hands the receipt over as a page
		// would. It reaches the game; pay-check mode 1 finishes the order, which tells the server (pay_success).
		String orderKey = GameHost.prepareOrder("web", GEM1, "w1");
		assertTrue(openPaymentPage(orderKey, "w1").contains("Paying is not available here."));
		String receipt = XlStubPayment.pay(m_Server[0], orderKey, XlAccountAPI.GetUserID());
		callPage("getOrderData", receipt);
		assertTrue(GameHost.seen("IAPPurchaseSuccessCB[" + receipt + ", w1]"));
		assertTrue(GameHost.seen("IAPConsumeSuccessCB[w1]"));
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("pay_success")));

		// Retry: a paid order that never reached the game comes back as a purchase; the finished one does not.
		String unfinished = GameHost.prepareOrder("web", GEM1, "w2");
		XlStubPayment.pay(m_Server[0], unfinished, XlAccountAPI.GetUserID());
		JXLSDKMgr.Web_OrderRetry();
		assertTrue(GameHost.waitFor(() -> GameHost.count("IAPPurchaseSuccessCB[") == 2));
		String retried = GameHost.last("IAPPurchaseSuccessCB[");
		assertTrue(retried, retried.contains("\"order_key\":\"" + unfinished + "\"") && retried.endsWith(", w2]"));

		// Verify: the receipt is checked by the server (the answer is only logged).
		JXLSDKMgr.Web_OrderVerify();
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("pay_check")));

		// Cancel on the page: the error reaches the game and an "IAP Info" dialog shows its errmsg.
		openPaymentPage(GameHost.prepareOrder("web", GEM1, "w3"), "w3");
		String error = jsArgument(fetch(m_LastUrl), "getOrderError");
		callPage("getOrderError", error);
		assertTrue(GameHost.seen("IAPPurchaseFailCB[" + error + "]"));
		assertEquals("Payment cancelled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Web_OrderStart: the SDK's web view loads the payment page of the order; the test reads that page. */
	private String openPaymentPage(String orderKey, String payload) throws Exception {
		assertTrue(JXLSDKMgr.Web_OrderStart("Gem", GEM1, payload));
		assertTrue(GameHost.waitFor(() -> webView() != null && shadowOf(webView()).getLastLoadedUrl() != null
				&& shadowOf(webView()).getLastLoadedUrl().contains("order_key=" + orderKey)));
		m_LastUrl = shadowOf(webView()).getLastLoadedUrl();
		return fetch(m_LastUrl);
	}

	private WebView webView() {
		return m_Game.findViewById(R.id.x_WebView);
	}

	/** What the page's script does: calls `xlgame.<method>(argument)` on the web view's JS object. */
	private void callPage(String method, String argument) throws Exception {
		Object xlgame = shadowOf(webView()).getJavascriptInterface("xlgame");
		Method call = xlgame.getClass().getMethod(method, String.class);
		call.setAccessible(true);
		call.invoke(xlgame, argument);
	}

	/** The string the page's script passes to `xlgame.<method>(...)`. */
	private static String jsArgument(String page, String method) throws Exception {
		Matcher m = Pattern.compile("xlgame\\." + method + "\\((\"(?:[^\"\\\\]|\\\\.)*\")\\)").matcher(page);
		assertTrue(method + " in page", m.find());
		return new JSONArray("[" + m.group(1) + "]").getString(0);
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
