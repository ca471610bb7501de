package com.dalrovel.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Test helper: the server stand-in on the settings' port, the game's host Activity, and waiting for results. */
public final class GameHost {
	public static final int PORT = 18080;

	private GameHost() {}

	/** Starts the server stand-in and the host Activity, which runs JXLSDKMgr.Init. */
	public static ActivityController<GameActivity> start(XlStubServer[] server) {
		server[0] = XlStubServer.start(PORT);
		// An installed app is signed (FacebookHandler logs its key hash); Robolectric's package has no signature.
		android.content.Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("30820122")};
		GameActivity.m_Calls.clear();
		return Robolectric.buildActivity(GameActivity.class).setup();
	}

	/** Installs package com.google.android.gms, so the SDK finds Google Play services (before start). */
	public static void installGooglePlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		gms.applicationInfo.enabled = true;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	/** Quick login (auto login as guest); true once the game got its GetLoginDataCB. */
	public static boolean quickLogin() {
		JXLSDKMgr.OnAutoLogin(1);
		return waitFor(() -> call("GetLoginDataCB") != null);
	}

	/** Runs the main looper (and lets the SDK's worker threads answer) until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
		return false;
	}

	/** Waits until a callback line starts with the prefix. */
	public static boolean seen(String prefix) {
		return waitFor(() -> count(prefix) > 0);
	}

	/** How many callback lines start with the prefix. */
	public static int count(String prefix) {
		int n = 0;
		synchronized (GameActivity.m_Calls) {
			for (String line : GameActivity.m_Calls) if (line.startsWith(prefix)) n++;
		}
		return n;
	}

	/** How many lines the SDK logged under the tag start with the prefix. */
	public static int logged(String tag, String prefix) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(prefix)) n++;
		return n;
	}

	/** The last callback line that starts with the prefix, or null. */
	public static String last(String prefix) {
		String found = null;
		synchronized (GameActivity.m_Calls) {
			for (String line : GameActivity.m_Calls) if (line.startsWith(prefix)) found = line;
		}
		return found;
	}

	/** pay_prepare through the age view (no age list, so no age screen): the server's order key. */
	public static String prepareOrder(String payment, String productId, String payload) {
		int before = count("AgeViewQuotaCB");
		JXLSDKMgr.OnShowAgeView(payment, productId, "1", payload);
		Assert.assertTrue(waitFor(() -> count("AgeViewQuotaCB") == before + 1));
		String line = last("AgeViewQuotaCB");
		return line.substring(line.indexOf(", ") + 2, line.length() - 1);
	}

	/** The first callback line that starts with the prefix, or null. */
	public static String call(String prefix) {
		return call(0, prefix);
	}

	/** The first callback line from index `from` on that starts with the prefix, or null. */
	public static String call(int from, String prefix) {
		synchronized (GameActivity.m_Calls) {
			for (int i = from; i < GameActivity.m_Calls.size(); i++)
				if (GameActivity.m_Calls.get(i).startsWith(prefix)) return GameActivity.m_Calls.get(i);
		}
		return null;
	}
}
