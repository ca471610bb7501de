package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.R;
import com.dalrovel.sdk.XlReBuy;
import com.dalrovel.stubserver.XlStubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Google in-app purchase (jobs.md §8), one sequence on one logged-in account: store list, cancel, paid, retry, server refusal, re-buy. */
@RunWith(RobolectricTestRunner.class)
public class IAPJobTest {
	static final String GEM1 = "com.example.gem1";
	static final String GEM2 = "com.example.gem2";

	private final XlStubServer[] m_Server = new XlStubServer[1];
	private ActivityController<GameActivity> m_Game;

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void googlePurchaseJobs() throws Exception {
		GameHost.installGooglePlayServices();
		m_Game = GameHost.start(m_Server);
		assertTrue("quick login", GameHost.quickLogin());

		// Store list: the login's iap_list, with the details Play gives (a JSON string per product).
		assertTrue(GameHost.waitFor(() -> !JXLSDKMgr.GetIAPStoreList().isEmpty()));
		JSONArray list = new JSONArray(JXLSDKMgr.GetIAPStoreList());
		assertEquals(2, list.length());
		assertEquals(GEM1, new JSONObject(list.getString(0)).getString("productId"));
		assertEquals("[]", JXLSDKMgr.IAP_GetSubscribe());
		assertEquals("", JXLSDKMgr.IAP_GetSubscribeReceipt());

		// The user leaves Play's purchase sheet: USER_CANCELED.
		assertTrue(JXLSDKMgr.IAP_OrderStart(GEM1, "p0", 0));
		assertTrue(GameHost.seen("IAPPurchaseFailCB[-1005:User cancelled]"));

		// Paid: purchase reported, server pay check of the prepared order, consumed.
		PaidPlay play = new PaidPlay(handler(JXLSDKMgr.class, null, "m_kIAPHandler"));
		GameHost.prepareOrder("google", GEM1, "p1");
		payInGame(play, GEM1, "p1");
		play.report();
		assertTrue(GameHost.seen("IAPPurchaseSuccessCB[, p1]"));
		assertTrue(GameHost.seen("IAPConsumeSuccessCB[p1]"));
		assertTrue(m_Server[0].methods().contains("pay_check"));

		// Retry: a paid purchase whose report got lost; the order was checked already (-2): consume only.
		payInGame(play, GEM1, "p2");
		JXLSDKMgr.IAP_OrderRetry();
		assertTrue(GameHost.seen("IAPPurchaseSuccessCB[, p2]"));
		assertTrue(GameHost.seen("IAPConsumeSuccessCB[p2]"));

		// Server refuses the pay check (product differs from the prepared order, which turns void);
		// the game then consumes the purchase itself.
		String voidOrder = GameHost.prepareOrder("google", GEM1, "p3");
		payInGame(play, GEM2, "p3");
		play.report();
		assertTrue(GameHost.seen("IAPConsumeFailCB[IAP pay_check fail: {\"status\":\"-11072\""));
		JXLSDKMgr.IAP_OrderFinish(GEM2, "p3");
		assertTrue(GameHost.seen("IAPConsumeSuccessCB[p3]"));

		// Re-buy: the next login answers -11036; OK opens XlReBuy with the void order; buying it again ends the list.
		JXLSDKMgr.OnAutoLogin(0);
		assertTrue(GameHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("(-11036)")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(m_Game.get()).getNextStartedActivity();
		assertEquals(XlReBuy.class.getName(), intent.getComponent().getClassName());
		XlReBuy rebuy = Robolectric.buildActivity(XlReBuy.class, intent).setup().get();
		ViewGroup rows = rebuy.findViewById(R.id.xl_rebuy_list);
		IAPHandler rebuyIAP = handler(XlReBuy.class, rebuy, "m_IAPHandler");
		assertTrue(GameHost.waitFor(() -> rows.getChildCount() == 1 && rebuyIAP.bHasGoogleAccount));
		assertEquals(voidOrder, ((TextView) rows.getChildAt(0).findViewById(R.id.item_order_id)).getText().toString());
		PaidPlay rebuyPlay = new PaidPlay(rebuyIAP);
		rows.getChildAt(0).performClick();
		assertTrue(GameHost.waitFor(() -> rebuyPlay.m_bLaunched));
		rebuyPlay.buy(GEM1, voidOrder);
		rebuyPlay.report();
		assertTrue(GameHost.waitFor(rebuy::isFinishing));
		assertTrue(m_Server[0].methods().contains("pay_check_return"));

		// The game's purchases still reach it after the re-buy screen made its own IAPHandler.
		payInGame(play, GEM1, "p4");
		play.report();
		assertTrue(GameHost.seen("IAPPurchaseSuccessCB[, p4]"));
	}

	/** The game buys through Play: the sheet opens, the user pays, the game resumes (and re-reads Play's purchases). */
	private void payInGame(PaidPlay play, String product, String payload) throws Exception {
		play.m_bLaunched = false;
		assertTrue(JXLSDKMgr.IAP_OrderStart(product, payload, 0));
		assertTrue(GameHost.waitFor(() -> play.m_bLaunched));
		play.buy(product, payload);
		int queries = play.m_nQueries;
		m_Game.pause().resume();
		assertTrue(GameHost.waitFor(() -> play.m_nQueries >= queries + 2));
	}

	/** The IAPHandler an SDK class keeps in a private field. */
	private static IAPHandler handler(Class<?> owner, Object instance, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return (IAPHandler) field.get(instance);
	}

	private static BillingResult ok() {
		return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
	}

	/**
	 * Test code: Google Play when the user pays. It replaces the Play client of an IAPHandler; the purchase sheet
	 * opens, the test buys, Play then holds the purchase until consumed and reports it to the listener the code
	 * registered.
	 */
	static final class PaidPlay extends BillingClient {
		final Handler m_Main = new Handler(Looper.getMainLooper());
		final IAPHandler m_Listener;
		volatile boolean m_bLaunched;
		volatile int m_nQueries;
		volatile Purchase m_Owned;

		PaidPlay(IAPHandler handler) throws Exception {
			super(handler);
			m_Listener = handler;
			Field client = IAPHandler.class.getDeclaredField("m_BillingClient");
			client.setAccessible(true);
			client.set(handler, this);
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
			m_bLaunched = true;
			return ok();
		}

		void buy(String product, String payload) throws Exception {
			m_Owned = new Purchase(new JSONObject().put("orderId", "GPA." + payload).put("productId", product)
					.put("purchaseToken", "token-" + payload).put("purchaseState", Purchase.PurchaseState.PURCHASED)
					.put("obfuscatedProfileId", payload).toString(), "signature");
		}

		void report() {
			m_Listener.onPurchasesUpdated(ok(), Collections.singletonList(m_Owned));
		}

		@Override
		public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
			// IAPHandler asks for INAPP, then SUBS; this store holds one-time purchases only.
			List<Purchase> owned = new ArrayList<>();
			if (m_nQueries % 2 == 0 && m_Owned != null) owned.add(m_Owned);
			m_Main.post(() -> listener.onQueryPurchasesResponse(ok(), owned));
			m_nQueries++;
		}

		@Override
		public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
			m_Owned = null;
			m_Main.post(() -> listener.onConsumeResponse(ok(), params.getPurchaseToken()));
		}
	}
}
