package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5 with pages: the server's notice pages shown in turn, then "skip today". */
@RunWith(RobolectricTestRunner.class)
public class FirstViewPagesJobTest {
	private static final String NOTICE = "http://127.0.0.1:" + GameHost.PORT + "/notice?id=";

	private GameActivity m_Activity;

	@Test
	public void noticePagesInTurnThenSkipToday() throws Exception {
		XlStubServer[] server = new XlStubServer[1];
		m_Activity = GameHost.start(server).get();
		assertTrue(GameHost.waitFor(() -> server[0].methods().contains("init")));
		server[0].addNotice("default", page(1, 1, 0));	// image bar with "skip today"
		server[0].addNotice("default", page(2, 0, 3));	// text bar; its reopen is the finish code

		JXLSDKMgr.FirstView();
		assertEquals(1, shownPage());
		WebView web = m_Activity.findViewById(R.id.xl_fv_webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/http_help.html");
		assertEquals("a local file is not loaded", 1, shownPage());
		click(R.id.xl_fv_closebtn);
		assertEquals(2, shownPage());
		click(R.id.xl_fv_closebtn2);
		finishes("FirstViewFinishCB[default, 3]");

		JXLSDKMgr.FirstView();
		assertEquals(1, shownPage());
		click(R.id.xl_fv_checkedtextview);	// ticking the box saves the skip and closes the page
		assertEquals(2, shownPage());
		click(R.id.xl_fv_closebtn2);
		finishes("FirstViewFinishCB[default, 3]");

		JXLSDKMgr.FirstView();
		assertEquals("page 1 skipped for today", 2, shownPage());
		click(R.id.xl_fv_closebtn2);
		finishes("FirstViewFinishCB[default, 3]");
		server[0].stop();
	}

	private static JSONObject page(int idx, int navStyle, int reopen) throws Exception {
		return new JSONObject().put("idx", "" + idx).put("url", NOTICE + idx).put("close", "1").put("skip", "1")
				.put("nav_pos", "0").put("nav_style", "" + navStyle).put("reopen", "" + reopen);
	}

	/** Waits for a page's WebView and gives the notice id of the URL it loaded. */
	private int shownPage() {
		assertTrue(GameHost.waitFor(() -> {
			WebView web = m_Activity.findViewById(R.id.xl_fv_webview);
			return web != null && shadowOf(web).getLastLoadedUrl() != null;
		}));
		String url = shadowOf((WebView) m_Activity.findViewById(R.id.xl_fv_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(NOTICE) && url.contains("&platform="));
		return Integer.parseInt(url.substring(NOTICE.length(), url.indexOf('&')));
	}

	private void click(int id) {
		View view = m_Activity.findViewById(id);
		assertTrue("shown: " + m_Activity.getResources().getResourceEntryName(id), view.isShown());
		view.performClick();
		// the closed page's view goes (the next page, if any, comes with a new WebView)
		assertTrue(GameHost.waitFor(() -> m_Activity.findViewById(id) != view));
	}

	private void finishes(String line) {
		assertTrue(GameHost.waitFor(() -> GameHost.call("FirstViewFinishCB") != null));
		assertEquals(line, GameHost.call("FirstViewFinishCB"));
		assertNull(m_Activity.findViewById(R.id.xl_fv_webview));
		GameActivity.m_Calls.clear();
	}
}
