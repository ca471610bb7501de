/*
 * Drives the SDK's web-facing entry points from one started game activity against a local stub
 * server, running private steps in a fixed order inside a single test, since the SDK is started
 * once per process. Each step calls a JXLSDKMgr entry point and then checks what Robolectric
 * recorded: the web view's last loaded URL or evaluated script, the intents started, or callback
 * lines added to GameActivity.m_Calls. Callback checks note the list size before the call and
 * search only from that index, so lines left by earlier steps can't satisfy them. All steps share
 * the activity controller and the server that GameHost.start puts into the one-slot array.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Jobs 4, 13, 14, 15: SDK web pages, browser, deposit, wallet, reCAPTCHA, KYC app (no login). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {
	/**
	 * One-slot array so GameHost.start can store the server it starts; webJobs stops it at the
	 * end.
	 */
	private final XlStubServer[] m_Server = new XlStubServer[1];
	/**
	 * The controller is kept, not just the activity, so deep-link steps can deliver new intents to
	 * the running game.
	 */
	private ActivityController<GameActivity> m_Game;

	/** One started SDK per process (Robolectric gives each @Test a new Instrumentation): the jobs in turn. */
	@Test
	public void webJobs() throws Exception {
		m_Game = GameHost.start(m_Server);
		// No step starts until the stub server has logged an init request.
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("init")));
		webPagesShowTheirUrls();
		pageLinks();
		browserGetsTheUrl();
		depositOpensItsSignedPage();
		walletAnswersComeByDeepLink();
		recaptchaAnswerComesFromThePage();
		kycAppResultReachesTheGame();
		m_Server[0].stop();
	}

	private GameActivity game() {
		return m_Game.get();
	}

	/** The URL the SDK web view shows; the page is then closed by its jsapi://close link. */
	private String shownUrlThenClose() {
		GameActivity activity = game();
		// The web view is added after the call returns, so poll until its id can be found.
		assertTrue(GameHost.waitFor(() -> activity.findViewById(R.id.x_WebView) != null));
		WebView view = activity.findViewById(R.id.x_WebView);
		String url = shadowOf(view).getLastLoadedUrl();
		// Passing the close link through the page's own client uses the SDK's close path; waiting
		// for the view to vanish keeps the next step from finding this old view.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "jsapi://close");
		assertTrue(GameHost.waitFor(() -> activity.findViewById(R.id.x_WebView) == null));
		return url;
	}

	/** The first callback line from index `from` on that starts with the prefix, once it came (or null). */
	private static String eventAfter(int from, String prefix) {
		// The wait's result is ignored: if the line never comes, the second lookup returns null
		// and the caller's assertion reports the mismatch.
		GameHost.waitFor(() -> GameHost.call(from, prefix) != null);
		return GameHost.call(from, prefix);
	}

	private void webPagesShowTheirUrls() {
		JXLSDKMgr.OpenWebView("http://127.0.0.1:18080/news.html");
		assertEquals("http://127.0.0.1:18080/news.html", shownUrlThenClose());

		// The two-argument form builds a mobile.redir URL for the target and appends the extra
		// text unchanged, as the endsWith check requires.
		JXLSDKMgr.OpenWebView("event", "&eventid=7");
		String url = shownUrlThenClose();
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/api/xl_api.php?") && url.contains("method=mobile.redir")
				&& url.contains("&target=event") && url.endsWith("&eventid=7"));

		JXLSDKMgr.OnShowPayRuleView();
		assertTrue(shownUrlThenClose().contains("&target=payrule"));
	}

	/**
	 * Links the page follows: a local file is not loaded; jsapi://abc calls the page's function with its text as a
	 * quoted string; a wallet link with no wallet app installed is dropped. BACK (popping the page's fragment) closes
	 * the page, which opens again.
	 */
	private void pageLinks() {
		GameActivity activity = game();
		JXLSDKMgr.OpenWebView("http://127.0.0.1:18080/news.html");
		assertTrue(GameHost.waitFor(() -> activity.findViewById(R.id.x_WebView) != null));
		WebView view = activity.findViewById(R.id.x_WebView);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The last loaded URL stays the news page, which shows the file link was refused rather
		// than loaded.
		client.shouldOverrideUrlLoading(view, "file:///android_asset/http_help.html");
		assertEquals("http://127.0.0.1:18080/news.html", shadowOf(view).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(view, "jsapi://abc/showName/O'Brien");
		// The single quote is passed through as is, and the call is wrapped in try/catch that logs
		// to the console.
		assertEquals("try{showName(\"O'Brien\\/\")}catch(error){console.error(error.message);}",
				shadowOf(view).getLastEvaluatedJavascript());
		// With checkActivities on, starting an intent no activity handles throws; the wallet link
		// passing quietly shows it was dropped. The flag is reset so later browser intents don't
		// throw.
		shadowOf(activity.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(view, "wc:8a5e@1?bridge=https%3A%2F%2Fbridge.example&key=41");
		shadowOf(activity.getApplication()).checkActivities(false);

		activity.getFragmentManager().popBackStack();	// what the platform's BACK does with the page's fragment
		// Removing the fragment is not immediate, so wait for the view to go.
		assertTrue(GameHost.waitFor(() -> activity.findViewById(R.id.x_WebView) == null));
		JXLSDKMgr.OpenWebView("http://127.0.0.1:18080/news.html");
		assertEquals("http://127.0.0.1:18080/news.html", shownUrlThenClose());
	}

	private void browserGetsTheUrl() {
		ShadowActivity shadow = shadowOf((Activity) game());
		JXLSDKMgr.OpenBrowserView("http://127.0.0.1:18080/faq");
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1:18080/faq", intent.getDataString());
	}

	private void depositOpensItsSignedPage() throws Exception {
		ShadowActivity shadow = shadowOf((Activity) game());
		JXLSDKMgr.OpenDeposit(12, 3);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(XlDepositActivity.class.getName(), intent.getComponent().getClassName());
		// %032x pads the digest to 32 hex digits: a digest whose first byte is 0x0f would
		// otherwise print as "f…" and lose its leading zero.
		String sig = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest(("m21001" + XlAccountAPI.GetUserID() + "1312gv").getBytes("UTF-8"))));
		String url = intent.getStringExtra("weburl");
		assertEquals("http://pay.example/store/game_select_in.php?appid=1001&aid=" + XlAccountAPI.GetUserID()
				+ "&sg=1&sid=3&cid=12&sig=" + sig, url);

		// Building the deposit activity from the started intent checks that it loads the weburl
		// extra into its own web view.
		XlDepositActivity deposit = Robolectric.buildActivity(XlDepositActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) deposit.findViewById(R.id.x_WebView)).getLastLoadedUrl());
	}

	private void walletAnswersComeByDeepLink() {
		GameActivity activity = game();
		String scheme = activity.getPackageName();
		int from = GameActivity.m_Calls.size();
		JXLSDKMgr.WalletConnect("p1", "");
		assertEquals("http://127.0.0.1:18080/wallet?mode=walletconnect&projectid=p1&scheme=" + scheme, shownUrlThenClose());
		// The answer comes back as a deep link whose scheme is the package name; its data
		// parameter is URL-encoded JSON that reaches OtherEventsCB decoded.
		m_Game.newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse(scheme + "://wallet?mode=walletconnect&data=" + Uri.encode("{\"address\":\"0xA1\"}"))));
		assertEquals("OtherEventsCB[XLSDK_WALLET_CONNECT, {\"address\":\"0xA1\"}]", eventAfter(from, "OtherEventsCB[XLSDK_WALLET_CONNECT"));

		JXLSDKMgr.WalletTransfer("p1", "ETH", "0xB2", "1.5", "m9", "game", "d1");
		// The game passed "game" as the scheme here, so it replaces the package name that
		// WalletConnect used when given an empty scheme.
		assertEquals("http://127.0.0.1:18080/wallet?mode=walletransfer&projectid=p1&scheme=game"
				+ "&ticker=ETH&to=0xB2&amount=1.5&mitraid=m9&data=d1", shownUrlThenClose());
		// tx%2F42 decodes to tx/42 in the expected callback.
		m_Game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://wallet?mode=walletransfer&data=tx%2F42")));
		assertEquals("OtherEventsCB[XLSDK_WALLET_TRANSFER, tx/42]", eventAfter(from, "OtherEventsCB[XLSDK_WALLET_TRANSFER"));
	}

	private void recaptchaAnswerComesFromThePage() {
		GameActivity activity = game();
		int from = GameActivity.m_Calls.size();
		// An outside site the page links to (loaded in the same view) gets no answer to the game.
		JXLSDKMgr.Recaptcha(2);
		assertTrue(GameHost.waitFor(() -> activity.findViewById(R.id.x_WebView) != null));
		WebView outside = activity.findViewById(R.id.x_WebView);
		// The view is moved to an outside site before the page interface sends a token, so that
		// token must not reach the game.
		shadowOf(outside).getWebViewClient().shouldOverrideUrlLoading(outside, "https://www.example.com/help");
		((XlWebViewImp.xgameJavaScriptInterface) shadowOf(outside).getJavascriptInterface("xlgame"))
				.getRecaptchaData("{\"token\":\"t0\"}");
		shownUrlThenClose();
		// Looked up without waiting; the page has already closed, so no answer should be pending.
		assertEquals(null, GameHost.call(from, "OtherEventsCB[XLSDK_RECAPTCHA"));

		// from is not reset: the first attempt added no RECAPTCHA line, so the next one found must
		// come from this page.
		JXLSDKMgr.Recaptcha(2);
		assertTrue(GameHost.waitFor(() -> activity.findViewById(R.id.x_WebView) != null));
		WebView view = activity.findViewById(R.id.x_WebView);
		assertEquals("http://127.0.0.1:18080/recaptcha?page=2&scheme=" + activity.getPackageName(),
				shadowOf(view).getLastLoadedUrl());
		((XlWebViewImp.xgameJavaScriptInterface) shadowOf(view).getJavascriptInterface("xlgame"))
				.getRecaptchaData("{\"token\":\"t1\"}");
		assertEquals("OtherEventsCB[XLSDK_RECAPTCHA, {\"token\":\"t1\"}]", eventAfter(from, "OtherEventsCB[XLSDK_RECAPTCHA"));
		// On a valid answer the SDK closes the page itself; no close link is sent.
		assertTrue("page closed", GameHost.waitFor(() -> activity.findViewById(R.id.x_WebView) == null));
	}

	private void kycAppResultReachesTheGame() {
		GameActivity activity = game();
		ShadowActivity shadow = shadowOf((Activity) activity);
		int from = GameActivity.m_Calls.size();
		// Starts the separate KYC app for a result; the returned request code must match for the
		// result to reach the SDK.
		JXLSDKMgr.GetQueryData(998, "");
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(11253, started.requestCode);
		assertEquals("com.dalrovel.kycapp.KYCActivity", started.intent.getComponent().getClassName());
		assertTrue(started.intent.getStringExtra("data").startsWith("{\"aid\":"));

		// Status 1 passes the data extra on to the game.
		shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("status", 1).putExtra("data", "kyc-ok"));
		assertEquals("OtherEventsCB[XLSDK_KYC, kyc-ok]", eventAfter(from, "OtherEventsCB[XLSDK_KYC"));
		// A fresh index so the first KYC line can't be matched again.
		int next = GameActivity.m_Calls.size();
		// Status 0 with no data gives an empty payload.
		shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("status", 0));
		assertEquals("OtherEventsCB[XLSDK_KYC, ]", eventAfter(next, "OtherEventsCB[XLSDK_KYC"));
	}
}
