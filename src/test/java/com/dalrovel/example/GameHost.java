package com.dalrovel.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import com.dalrovel.stubserver.XlStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

	/** The first callback line that starts with the prefix, or null. */
	public static String call(String prefix) {
		synchronized (GameActivity.m_Calls) {
			for (String line : GameActivity.m_Calls) if (line.startsWith(prefix)) return line;
		}
		return null;
	}
}
