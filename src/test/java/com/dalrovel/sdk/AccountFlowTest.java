/*
 * Drives JXLSDKMgr as a game would through one account journey, clicking the SDK's views on the
 * game's Activity and confirming its alerts, then checks the callback lines in
 * GameActivity.m_Calls and the methods the stub server recorded. The steps depend on their order:
 * the account registered first is the one later logged in, auto-logged in and logged out. The
 * helpers view, alert and logout first wait through GameHost.waitFor, since screens and dialogs
 * appear only after the main looper and the SDK's threads run. logout clears the callback lines
 * and expects login status 0.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** Account jobs as the game drives them: register, log out, log in (wrong, right), auto login, cancel. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
	private final XlStubServer[] m_Server = new XlStubServer[1];
	private Activity m_Game;

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void accountJourney() {
		ActivityController<GameActivity> game = GameHost.start(m_Server);
		m_Game = game.get();
		// Init must have reached the server before OnLogin opens the start screen.
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("init")));

		// Register: start screen → x_reg, gated by the agreement switch → create screen.
		JXLSDKMgr.OnLogin();
		// With the agreement switch still off, x_reg brings up the agreement tip instead of the
		// create screen.
		view(R.id.x_reg).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals(m_Game.getString(R.string.x_startup_agreement_tip),
				((TextView) tip.findViewById(R.id.x_dialog_msg)).getText().toString());
		tip.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no create screen before agreeing", m_Game.findViewById(R.id.x_CreateNewBtn));
		view(R.id.x_startup_switch).performClick();
		view(R.id.x_reg).performClick();
		type(R.id.x_create_username, "player01");
		type(R.id.x_create_password, "secret01");
		type(R.id.x_password_confirm, "secret01");
		view(R.id.x_CreateNewBtn).performClick();
		ok(alert(m_Game.getString(R.string.x_create_ok)));
		// The callback line must begin with "GetLoginDataCB[" followed by this id, a comma and a
		// brace.
		String kUserId = XlAccountAPI.GetUserID();
		assertFalse(kUserId.isEmpty());
		assertTrue(GameHost.waitFor(() -> GameHost.call("GetLoginDataCB[" + kUserId + ", {") != null));
		// Status 2 after login here; logout expects 0.
		assertEquals(2, JXLSDKMgr.GetLoginStatus());

		logout(R.string.x_logout_confirm);

		// Login screen: a wrong password shows the server's code and calls nothing back.
		JXLSDKMgr.OnLogin();
		view(R.id.x_startup_switch).performClick();
		view(R.id.x_login).performClick();
		type(R.id.x_username, "player01");
		type(R.id.x_password, "wrong001");
		view(R.id.x_LoginBtn).performClick();
		// The message is the server's result code in parentheses, then the SDK's string for that
		// code.
		ok(alert("(-11031) " + m_Game.getString(R.string.x_rescode_err_11031)));
		assertNull(GameHost.call("GetLoginDataCB"));
		type(R.id.x_password, "secret01");
		view(R.id.x_LoginBtn).performClick();
		assertTrue(GameHost.waitFor(() -> GameHost.call("GetLoginDataCB[" + kUserId + ", {") != null));

		// Auto login of the stored account: no screen, the server's account_login.
		GameActivity.m_Calls.clear();
		GameHost.waitFor(() -> m_Game.findViewById(R.id.x_LoginBtn) == null);
		// Marks how many methods the server had seen, so the check below looks only at requests
		// sent by this auto login.
		int nSent = m_Server[0].methods().size();
		JXLSDKMgr.OnAutoLogin(0);
		assertTrue(GameHost.waitFor(() -> GameHost.call("GetLoginDataCB[" + kUserId + ", {") != null));
		assertNull("no logined screen", m_Game.findViewById(R.id.x_start_game));
		List<String> methods = m_Server[0].methods();
		assertTrue(methods.subList(nSent, methods.size()).contains("account_login"));

		// Back on the start screen cancels the login.
		logout(R.string.x_logout_confirm);
		JXLSDKMgr.OnLogin();
		// Only waits for the start screen to be up; the Back key down and up then go to the
		// Activity.
		view(R.id.x_back);
		m_Game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_Game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(GameHost.waitFor(() -> GameHost.call("OtherEventsCB[XLSDK_LOGIN_CANCEL, ]") != null));
		assertNull(GameHost.call("GetLoginDataCB"));
		assertFalse(m_Game.isFinishing());

		// A login-callback deep link: only a reply from the account server's own address logs in.
		String kQuick = ":" + GameHost.PORT + "/api/xl_api.php?method=mobile.create_account_quickly";
		// Both links carry the same path; one create_account_quickly on the server shows the
		// localhost link sent nothing.
		JXLSDKMgr.onNewIntent(loginCallback("http://localhost" + kQuick));
		JXLSDKMgr.onNewIntent(loginCallback("http://127.0.0.1" + kQuick));
		assertTrue(GameHost.waitFor(() -> GameHost.call("GetLoginDataCB") != null));
		assertEquals(1, Collections.frequency(m_Server[0].methods(), "create_account_quickly"));

		// The game's Activity goes with the start screen open (no finish); a new Activity shows it again.
		logout(R.string.x_logout_confirm);
		JXLSDKMgr.OnLogin();
		// Waits for the start screen before the Activity is paused, stopped and destroyed.
		view(R.id.x_reg);
		game.pause().stop().destroy();
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		XlStartupFragment.instanceView(next, "");
		assertTrue(GameHost.waitFor(() -> next.findViewById(R.id.x_reg) != null));
	}

	private Intent loginCallback(String kDataUrl) {
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse(m_Game.getPackageName() + "://login?mode=logincallback&data=" + Uri.encode(kDataUrl)));
	}

	/** OnLogout → confirm dialog OK → XLSDK_LOGOUT, status 0. */
	private void logout(int nConfirmText) {
		// Cleared first so the XLSDK_LOGOUT wait cannot match an earlier logout's line.
		GameActivity.m_Calls.clear();
		JXLSDKMgr.OnLogout();
		ok(alert(m_Game.getString(nConfirmText)));
		assertTrue(GameHost.waitFor(() -> GameHost.call("OtherEventsCB[XLSDK_LOGOUT, ]") != null));
		assertEquals(0, JXLSDKMgr.GetLoginStatus());
	}

	private View view(int nId) {
		// The wait's result is ignored; a view still missing fails the assertion below, named by
		// its resource entry.
		GameHost.waitFor(() -> m_Game.findViewById(nId) != null);
		View view = m_Game.findViewById(nId);
		assertNotNull(m_Game.getResources().getResourceEntryName(nId), view);
		return view;
	}

	private void type(int nId, String kText) {
		((EditText) view(nId)).setText(kText);
	}

	/** The showing AlertDialog with this message. */
	private AlertDialog alert(String kMessage) {
		// Waits for the latest AlertDialog to be showing with exactly this message; on timeout the
		// assertion reports the message found, or null.
		GameHost.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && kMessage.contentEquals(shadowOf(dialog).getMessage());
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(kMessage, dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage()));
		return dialog;
	}

	private static void ok(AlertDialog dialog) {
		// Confirms through the positive button, as a player tapping OK would.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
