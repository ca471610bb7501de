package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.HardwareInput;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Device jobs of the started SDK (network and battery state, hardware input, store review,
 * loading progress, getters, log file, Play Games). JXLSDKMgr.Init runs once per JVM, so the jobs
 * run in sequence in one test, each as a game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobTest {
	private final XlStubServer[] m_Server = new XlStubServer[1];
	private ActivityController<GameActivity> m_Game;
	private Activity m_Activity;

	@After
	public void tearDown() {
		if (m_Server[0] != null) m_Server[0].stop();
	}

	@Test
	public void deviceJobs() throws Exception {
		m_Game = GameHost.start(m_Server);
		m_Activity = m_Game.get();
		networkState();
		batteryState();
		hardwareInput();
		storeReview();
		loadingProgress();
		saveLog();
		getters();
		playGames();
	}

	/** Wi-Fi with its signal level, then no connection; nothing once the listener is off. */
	private void networkState() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-50);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals(1, JXLSDKMgr.GetNetworkType());

		JXLSDKMgr.SetNetworkStateListener(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(GameHost.waitFor(() -> GameHost.call("NetworkStateCB") != null));
		assertEquals("NetworkStateCB[1, 4]", GameHost.call("NetworkStateCB"));

		shadowOf(cm).setActiveNetworkInfo(null);
		GameActivity.m_Calls.clear();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(GameHost.waitFor(() -> GameHost.call("NetworkStateCB") != null));
		assertEquals("no connection", "NetworkStateCB[0, 0]", GameHost.call("NetworkStateCB"));

		JXLSDKMgr.SetNetworkStateListener(false);
		GameHost.waitFor(() -> true);
		GameActivity.m_Calls.clear();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		GameHost.waitFor(() -> true);
		assertNull("listener off", GameHost.call("NetworkStateCB"));
	}

	/** A plug counts as charging whatever the status says; full and unplugged is 3. */
	private void batteryState() {
		JXLSDKMgr.SetBatteryStateListener(true);
		GameHost.waitFor(() -> true);
		GameActivity.m_Calls.clear();
		sendBattery(BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_PLUGGED_USB, 40);
		assertTrue(GameHost.waitFor(() -> GameHost.call("BatteryStateCB") != null));
		assertEquals("BatteryStateCB[2, 0.4]", GameHost.call("BatteryStateCB"));

		GameActivity.m_Calls.clear();
		sendBattery(BatteryManager.BATTERY_STATUS_FULL, 0, 100);
		assertTrue(GameHost.waitFor(() -> GameHost.call("BatteryStateCB") != null));
		assertEquals("BatteryStateCB[3, 1.0]", GameHost.call("BatteryStateCB"));
		JXLSDKMgr.SetBatteryStateListener(false);
		GameHost.waitFor(() -> true);
	}

	private static void sendBattery(int status, int plugged, int level) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
	}

	/** Keys and a joystick move dispatched to the game's Activity reach the game's callbacks. */
	private void hardwareInput() {
		GameActivity.m_Calls.clear();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
		down.setSource(InputDevice.SOURCE_GAMEPAD);
		m_Activity.dispatchKeyEvent(down);
		m_Activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		// The key's name is the platform's (Robolectric's KeyEvent names a key by its number).
		String name = KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A);
		assertEquals("OnKeyDownCB[1025, 96, " + name + "]", GameHost.call("OnKeyDownCB"));
		assertEquals("OnKeyUpCB[1025, 96, " + name + "]", GameHost.call("OnKeyUpCB"));

		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
		coords.setAxisValue(MotionEvent.AXIS_Y, -0.25f);
		coords.setAxisValue(MotionEvent.AXIS_HAT_X, 1f);
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props,
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
		m_Activity.dispatchGenericMotionEvent(move);
		assertEquals("OnMotionEventCB[16777232, 0.5, -0.25, 1.0, 0.0]", GameHost.call("OnMotionEventCB"));

		// A D-pad key gives its direction; a joystick move is no D-pad's.
		KeyEvent left = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		left.setSource(InputDevice.SOURCE_DPAD);
		assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, HardwareInput.getDirectionPressed(left));
		assertEquals(-1, HardwareInput.getDirectionPressed(move));

		// No keyboard, mouse or game pad is attached; an unknown device type is never supported.
		assertFalse(JXLSDKMgr.isHardwareDeviceSupport(0));
		assertFalse(JXLSDKMgr.isHardwareDeviceSupport(1));
		assertFalse(JXLSDKMgr.isHardwareDeviceSupport(2));
		assertFalse(JXLSDKMgr.isHardwareDeviceSupport(3));
	}

	/** In-app review: the request fails and nothing opens. Otherwise the store page opens. */
	private void storeReview() {
		shadowOf(m_Activity).clearNextStartedActivities();
		JXLSDKMgr.openStoreComment(true);
		assertTrue(GameHost.logged("JXLSDKMgr", "Review task error") > 0);
		assertTrue(GameHost.logged("JXLSDKMgr", "Review request error: In-app review is not available.") > 0);
		assertNull(shadowOf(m_Activity).getNextStartedActivity());

		JXLSDKMgr.openStoreComment(false);
		Intent store = shadowOf(m_Activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=" + m_Activity.getPackageName()), store.getData());
	}

	/** The loading dialog shows, takes message and colours (a bad colour is ignored) and hides. */
	private void loadingProgress() {
		JXLSDKMgr.ShowLoadingProgress("Loading");
		GameHost.waitFor(() -> true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		XlProgressDialog progress = XlUtil.m_LoadingDialog;
		assertSame(progress.m_Dialog, dialog);
		assertTrue(dialog.isShowing());
		assertEquals("Loading", progress.m_TextView.getText().toString());

		JXLSDKMgr.SetLoadingProgressMsg("Patching 50%");
		JXLSDKMgr.SetLoadingProgressMsgColor("#FF00FF00");
		// The spinner's tint can't be read back under Robolectric: a good colour is taken without error.
		JXLSDKMgr.SetLoadingProgressBarColor("#FFFF0000");
		GameHost.waitFor(() -> true);
		assertEquals("Patching 50%", progress.m_TextView.getText().toString());
		assertEquals(Color.GREEN, progress.m_TextView.getCurrentTextColor());
		assertEquals(0, GameHost.logged("XlUtil", "SetLoadingProgressBarColor"));

		JXLSDKMgr.SetLoadingProgressMsgColor("green-ish");
		GameHost.waitFor(() -> true);
		assertEquals(Color.GREEN, progress.m_TextView.getCurrentTextColor());
		assertTrue(GameHost.logged("XlUtil", "SetLoadingProgressMsgColor: Unknown color") > 0);

		JXLSDKMgr.HideLoadingProgress();
		GameHost.waitFor(() -> true);
		assertFalse(dialog.isShowing());
	}

	/** The log file is written under the app's external files; a path that can't be made gives "". */
	private void saveLog() throws Exception {
		String path = JXLSDKMgr.SaveLog("t9c.log", "line 1");
		assertEquals(new File(m_Activity.getExternalFilesDir("log"), "t9c.log").getAbsolutePath(), path);
		assertEquals("line 1", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		assertEquals("", JXLSDKMgr.SaveLog("no/such/dir.log", "line 2"));
	}

	private void getters() {
		// The device id is the one the event log sent to the server.
		String deviceId = JXLSDKMgr.getDeviceID();
		assertTrue(GameHost.waitFor(() -> !m_Server[0].events().isEmpty()));
		assertTrue(m_Server[0].events().get(0).contains("\"deviceid\":\"" + deviceId + "\""));
		assertEquals("test", JXLSDKMgr.getChannel());
		assertEquals("en", JXLSDKMgr.GetDeviceLanguage(0));
		assertEquals("US", JXLSDKMgr.GetDeviceLanguage(2));
		assertEquals("en-US", JXLSDKMgr.GetDeviceLanguage(1));
		// No Firebase Remote Config here (Firebase not started: no Google Play services); 999 echoes.
		assertEquals("", JXLSDKMgr.GetQueryData(1, ""));
		assertEquals("echo", JXLSDKMgr.GetQueryData(999, "echo"));

		String link = "com.dalrovel.sdk://open?mode=none";
		m_Game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		assertEquals(link, JXLSDKMgr.getUrlScheme());

		JXLSDKMgr.SetLanguage("ja");
		assertEquals(Locale.JAPANESE.getLanguage(), m_Activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals("ja", XlUtil.loadLanguage(m_Activity));
		JXLSDKMgr.SetLanguage("");
		assertEquals("en-US", XlUtil.loadLanguage(m_Activity));
	}

	/** Play Games (xlgoogle_pgs_enable=1) started at Init; the player doesn't sign in: not signed in. */
	private void playGames() {
		assertTrue(GameHost.logged("PlayGamesServicesMgr", "isAuthenticated: false") > 0);
		JXLSDKMgr.PlayGamesLogin();
		assertTrue(GameHost.logged("PlayGamesServicesMgr", "signIn: false") > 0);
		assertFalse(JXLSDKMgr.IsPlayGamesLogined());
	}
}
