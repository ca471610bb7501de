/*
 * Drives a guest through quick login and then links that guest to a named account, by clicking the
 * SDK's own views in a Robolectric-run game Activity backed by a local stub server. Each step
 * waits until the SDK has acted, either by polling for a view or a callback line through
 * GameHost.waitFor, or by checking the latest alert dialog. The guest id taken after login must
 * match the id in the callback that follows the link, so the link keeps the same user. The server
 * array is shared with GameHost.start and stopped by tearDown.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Guest jobs as the game drives them: quick login on the start screen, then linking the guest to an account. */
@RunWith(RobolectricTestRunner.class)
public class GuestFlowTest {
	/**
	 * One slot that GameHost.start fills with the stub server it starts, so tearDown can stop it.
	 */
	private final XlStubServer[] m_Server = new XlStubServer[1];
	private Activity m_Game;

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void guestLoginThenLink() {
		m_Game = GameHost.start(m_Server).get();
		// SDK calls are made only after the server has seen "init".
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("init")));

		JXLSDKMgr.OnLogin();
		view(R.id.x_startup_switch).performClick();
		view(R.id.x_fast_login).performClick();
		assertTrue(GameHost.waitFor(() -> GameHost.call("GetLoginDataCB") != null));
		// Read after the login callback, so the id is the one the quick login produced.
		String kGuestId = XlAccountAPI.GetUserID();
		assertTrue(GameHost.call("GetLoginDataCB").startsWith("GetLoginDataCB[" + kGuestId + ", {"));
		// Quick login leaves status 1; the link below moves it to 2.
		assertEquals(1, JXLSDKMgr.GetLoginStatus());

		// Link: the account form maps the guest to a name; the game hears of it after OK of "linked".
		GameActivity.m_Calls.clear();
		JXLSDKMgr.OnAutoLogin(2);
		type(R.id.x_username, "guest0001");
		type(R.id.x_password, "secret01");
		type(R.id.x_password_confirm, "secret01");
		view(R.id.x_LinkBtn).performClick();
		// The result is not checked here; the next assertion fails if the dialog never showed.
		GameHost.waitFor(() -> isShowing(m_Game.getString(R.string.x_link_account_ok)));
		AlertDialog linked = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(isShowing(m_Game.getString(R.string.x_link_account_ok)));
		// Until OK is pressed, the game gets no login callback.
		assertNull(GameHost.call("GetLoginDataCB"));
		linked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// GameHost.call matches by prefix, so the guest id must be unchanged after the link.
		assertTrue(GameHost.waitFor(() -> GameHost.call("GetLoginDataCB[" + kGuestId + ", {") != null));
		assertEquals(2, JXLSDKMgr.GetLoginStatus());
		assertEquals("guest0001", XlAccountAPI.GetUserName());
	}

	/**
	 * Waits for the view to appear, then fails with its resource name if it still has not.
	 */
	private View view(int nId) {
		GameHost.waitFor(() -> m_Game.findViewById(nId) != null);
		View view = m_Game.findViewById(nId);
		assertNotNull(m_Game.getResources().getResourceEntryName(nId), view);
		return view;
	}

	private void type(int nId, String kText) {
		((EditText) view(nId)).setText(kText);
	}

	private static boolean isShowing(String kMessage) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the newest dialog counts; contentEquals is used because the shadow returns the
		// message as a CharSequence.
		return dialog != null && dialog.isShowing() && kMessage.contentEquals(shadowOf(dialog).getMessage());
	}
}
