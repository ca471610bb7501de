package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Jobs 7, 16, 30, 32 with a quick-login account: age view / pay prepare, game start, translation, AIHelp. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobTest {
	private final XlStubServer[] m_Server = new XlStubServer[1];
	private ActivityController<GameActivity> m_Game;

	/** One started SDK per process, logged in by quick login: the jobs in turn. */
	@Test
	public void loggedInServerJobs() {
		m_Game = GameHost.start(m_Server);
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("init")));
		aiHelpBeforeLoginOpensNothing();
		assertTrue(GameHost.quickLogin());
		ageViewGivesQuotaAndOrderKey();
		payPrepareErrorGivesEmptyValuesAndDialog();
		gameStartSendsThePromotion();
		translationGivesTheServersAnswer();
		aiHelpOpensAndClosesWithTheServersConfig();
		m_Server[0].stop();
	}

	/** The first callback line from index `from` on that starts with the prefix, once it came. */
	private static String callAfter(int from, String prefix) {
		GameHost.waitFor(() -> GameHost.call(from, prefix) != null);
		return GameHost.call(from, prefix);
	}

	/** Waits until the request's loading dialog is gone and no dialog is left showing. */
	private static boolean settled() {
		return GameHost.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private void ageViewGivesQuotaAndOrderKey() {
		int from = GameActivity.m_Calls.size();
		JXLSDKMgr.OnShowAgeView("web", "gem_100", "5");
		String line = callAfter(from, "AgeViewQuotaCB");
		assertTrue(line, line.matches("AgeViewQuotaCB\\[10000, XO\\w+\\]"));
		assertTrue(settled());
	}

	private void payPrepareErrorGivesEmptyValuesAndDialog() {
		int from = GameActivity.m_Calls.size();
		JXLSDKMgr.OnShowAgeView("web", "", "5");
		assertEquals("AgeViewQuotaCB[, ]", callAfter(from, "AgeViewQuotaCB"));
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("(-10001) "));
		dialog.dismiss();
	}

	private void gameStartSendsThePromotion() {
		GameActivity activity = m_Game.get();
		m_Game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getPackageName() + "://start?mode=promotion&eventid=E5")));
		JXLSDKMgr.OnCallGameStart("1001", "c9", "s2", "Hero", "{\"club\":\"red\"}");
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("promotion")));
		assertTrue("promotion accepted, no error dialog", settled());
		assertTrue(XlAccountAPI.getMobileRedirUrl("payrule").contains("&extra=%7B%22club%22%3A%22red%22%7D"));
		// The event id is used once: a second game start sends no promotion.
		JXLSDKMgr.OnCallGameStart("1001", "c9", "s2", "Hero");
		assertTrue(settled());
		assertEquals(1, Collections.frequency(m_Server[0].methods(), "promotion"));
	}

	private void translationGivesTheServersAnswer() {
		int from = GameActivity.m_Calls.size();
		JXLSDKMgr.LanguageTranslate("good day", "fr");
		assertEquals("OtherEventsCB[XLSDK_LANG_TRANS, [fr] good day]", callAfter(from, "OtherEventsCB[XLSDK_LANG_TRANS"));
		int next = GameActivity.m_Calls.size();
		JXLSDKMgr.LanguageTranslate("good day", "");
		assertEquals("OtherEventsCB[XLSDK_LANG_TRANS, ]", callAfter(next, "OtherEventsCB[XLSDK_LANG_TRANS"));
	}

	private void aiHelpBeforeLoginOpensNothing() {
		int from = GameActivity.m_Calls.size();
		JXLSDKMgr.ShowAIHelp();
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("aihelp")));
		assertTrue(settled());
		assertNull(GameHost.call(from, "OtherEventsCB[XLSDK_AIHELP"));
	}

	/** The server's config (two tags in its metadata) opens the session, which closes again. */
	private void aiHelpOpensAndClosesWithTheServersConfig() {
		int from = GameActivity.m_Calls.size();
		JXLSDKMgr.ShowAIHelp();
		assertEquals("OtherEventsCB[XLSDK_AIHELP_OPEN, ]", callAfter(from, "OtherEventsCB[XLSDK_AIHELP"));
		int opened = GameActivity.m_Calls.indexOf("OtherEventsCB[XLSDK_AIHELP_OPEN, ]");
		assertEquals("OtherEventsCB[XLSDK_AIHELP_CLOSE, ]", callAfter(opened + 1, "OtherEventsCB[XLSDK_AIHELP"));
		assertTrue(settled());
		// The config is kept until the next login: the session opens again with no second request.
		int next = GameActivity.m_Calls.size();
		JXLSDKMgr.ShowAIHelp();
		assertEquals("OtherEventsCB[XLSDK_AIHELP_OPEN, ]", callAfter(next, "OtherEventsCB[XLSDK_AIHELP"));
		assertEquals(2, Collections.frequency(m_Server[0].methods(), "aihelp"));
	}
}
