/*
 * Runs three SDK jobs in turn on one started game that never logs in, waiting each time for the
 * game callbacks or views the job leads to. The three first-view kinds each finish with code 0,
 * because no notice pages are added to the stub server. The agree view's OK button becomes enabled
 * only after both boxes are ticked, and pressing it sends AgreeViewOKCB and removes the view. A
 * promotion link delivered before the game start leads the SDK to call the server's "promotion"
 * method, then show a dialog whose message holds -11032.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5, 6, 16: first view (notices), agree view, game start before any login (this class never logs in). */
@RunWith(RobolectricTestRunner.class)
public class NoticeConsentJobTest {
	/**
	 * One slot that GameHost.start fills with the stub server it starts.
	 */
	private final XlStubServer[] m_Server = new XlStubServer[1];
	/**
	 * Kept as a controller so a new launch Intent can be delivered to the running Activity.
	 */
	private ActivityController<GameActivity> m_Game;

	/** One started SDK per process: the jobs in turn. */
	@Test
	public void noticeAndConsentJobs() {
		m_Game = GameHost.start(m_Server);
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("init")));
		firstViewsWithoutPagesFinishAtOnce();
		agreeViewOkNeedsBothBoxes();
		promotionWithoutAccountShowsTheError();
		// Stopped only at the end, after the last job has used it.
		m_Server[0].stop();
	}

	private GameActivity game() {
		return m_Game.get();
	}

	/**
	 * All three are called before any wait, so the check allows their callbacks to arrive in any
	 * order.
	 */
	private void firstViewsWithoutPagesFinishAtOnce() {
		JXLSDKMgr.FirstView();
		JXLSDKMgr.FirstViewPatched();
		JXLSDKMgr.FirstViewLogined();
		assertTrue(GameHost.waitFor(() -> GameHost.call("FirstViewFinishCB[logined") != null
				&& GameHost.call("FirstViewFinishCB[patched") != null && GameHost.call("FirstViewFinishCB[default") != null));
		assertEquals("FirstViewFinishCB[default, 0]", GameHost.call("FirstViewFinishCB[default"));
		assertEquals("FirstViewFinishCB[patched, 0]", GameHost.call("FirstViewFinishCB[patched"));
		assertEquals("FirstViewFinishCB[logined, 0]", GameHost.call("FirstViewFinishCB[logined"));
	}

	/**
	 * The terms box alone must leave OK disabled; only the second tick enables it.
	 */
	private void agreeViewOkNeedsBothBoxes() {
		GameActivity activity = game();
		JXLSDKMgr.OnShowAgreeView();
		assertTrue(GameHost.waitFor(() -> activity.findViewById(R.id.xl_av_ok) != null));
		Button ok = activity.findViewById(R.id.xl_av_ok);
		((CheckBox) activity.findViewById(R.id.xl_av_term)).performClick();
		assertFalse("OK with the terms box only", ok.isEnabled());
		((CheckBox) activity.findViewById(R.id.xl_av_regulation)).performClick();
		assertTrue("OK with both boxes", ok.isEnabled());
		ok.performClick();
		// Pressing OK both tells the game and removes the agree view.
		assertTrue(GameHost.waitFor(() -> GameHost.call("AgreeViewOKCB") != null
				&& activity.findViewById(R.id.xl_av_ok) == null));
	}

	private void promotionWithoutAccountShowsTheError() {
		GameActivity activity = game();
		// The link uses the package name as its scheme and asks for promotion mode with an event
		// id.
		m_Game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getPackageName() + "://start?mode=promotion&eventid=E5")));
		// Starting the game is what makes the SDK act on the pending promotion link, here with no
		// account logged in.
		JXLSDKMgr.OnCallGameStart("1001", "c1", "s1", "Hero");
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("promotion")));
		assertTrue(GameHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The error code has to appear in the message shown to the player.
		assertTrue(message, message.contains("-11032"));
	}
}
