package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * XSolla (jobs.md §11) and Wemix (§12) with the game's Java callbacks. The stand-ins have no pay station
 * (it ends CANCELLED, no store order can be made) and no wallet (every request fails).
 */
@RunWith(RobolectricTestRunner.class)
public class XSollaWemixJobTest {
	private final XlStubServer[] m_Server = new XlStubServer[1];
	private final List<String> m_Events = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void xsollaAndWemixJobs() {
		GameActivity game = GameHost.start(m_Server).get();

		// XSolla: the pay station opens for a result; its answer comes back through the game's onActivityResult.
		JXLSDKMgr.XSolla_Init(1001, "merchant", "api-key", (event, param) -> m_Events.add(event + ":" + param));
		JXLSDKMgr.XSolla_Payment(true, "token");
		ShadowActivity.IntentForResult station = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(station.intent, Activity.RESULT_OK, new Intent());
		assertTrue(seen("XLSDK_XSOLLA_PAYMENT_FAIL:CANCELLED"));
		JXLSDKMgr.XSolla_StorePayment(true, "gem1", "jwt");
		assertTrue(seen("XLSDK_XSOLLA_PAYMENT_FAIL:Xsolla not available"));

		// Wemix: each request ends in its _FAIL event; SignTx carries the game's callback id.
		JXLSDKMgr.Wemix_Init("client", (event, param) -> m_Events.add(event + ":" + param));
		JXLSDKMgr.Wemix_Login();
		JXLSDKMgr.Wemix_Balance("wemix", "WEMIX", "0xabc");
		JXLSDKMgr.Wemix_SignTx("0xabc", "caver", "1", "key", "tx-7", "{}");
		JXLSDKMgr.Wemix_QueryNFTs("0xabc", "nft-key", "wemix");
		assertTrue(seen("XLSDK_WEMIX_NFTS_FAIL:"));
		assertEquals(List.of("XLSDK_WEMIX_LOGIN_FAIL:{\"error\":\"cancelled\"}",
				"XLSDK_WEMIX_BALANCE_FAIL:{\"error\":\"not connected\"}",
				"XLSDK_WEMIX_SIGNTX_FAIL:{\"error\":\"not connected\",\"callbackId\":\"tx-7\"}",
				"XLSDK_WEMIX_NFTS_FAIL:{\"error\":\"not connected\"}"), m_Events.subList(2, 6));
	}

	private boolean seen(String start) {
		return GameHost.waitFor(() -> {
			synchronized (m_Events) {
				for (String event : m_Events) if (event.startsWith(start)) return true;
			}
			return false;
		});
	}
}
