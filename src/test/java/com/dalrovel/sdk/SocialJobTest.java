package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Jobs 19 and 20: Facebook (stand-in: cancelled, not logged in), LINE, system share and social apps. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobTest {
	private final XlStubServer[] m_Server = new XlStubServer[1];

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void facebookAndSharing() throws IOException {
		GameActivity act = GameHost.start(m_Server).get();
		ShadowActivity game = shadowOf(act);

		// Facebook: the login is cancelled, so no FBLoginedCB and not logged in; logout answers at once.
		JXLSDKMgr.FBLogin();
		idle();
		assertNull(GameHost.call("FBLoginedCB"));
		assertFalse(JXLSDKMgr.IsFBLogined());
		JXLSDKMgr.FBLogout();
		assertNotNull(GameHost.call("FBLogoutCB"));
		// The invite is not sent: no FBInviteDataCB.
		JXLSDKMgr.SendFBInvite("Join me", "Come and play");
		idle();
		assertNull(GameHost.call("FBInviteDataCB"));
		// A link share logs in first; cancelled, so nothing is shared.
		JXLSDKMgr.FBShare(0, "", "https://example.com/game", "game", "My score");
		idle();
		assertNull(GameHost.call("OtherEventsCB[XLSDK_FB_SHARE_SUCC"));
		// An image share of a missing file ends in the "File not found." dialog.
		JXLSDKMgr.FBShare(1, "/no/such/shot.png", "", "game", "");
		idle();
		assertEquals("File not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Twitter/X has no key in the settings: a share does nothing.
		JXLSDKMgr.TwitterShare(0, "hello", "https://example.com/game", "");
		assertNull(game.getNextStartedActivity());

		// LINE not installed: its store page opens instead.
		JXLSDKMgr.LineShare(0, "hello world", "");
		assertEquals("https://play.google.com/store/apps/details?id=jp.naver.line.android",
				game.getNextStartedActivity().getDataString());
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		line.applicationInfo = new ApplicationInfo();
		line.applicationInfo.packageName = line.packageName;
		shadowOf(act.getPackageManager()).installPackage(line);
		JXLSDKMgr.LineShare(0, "hello world", "");
		assertEquals("line://msg/text/hello+world", game.getNextStartedActivity().getDataString());

		// System share: a chooser for request 6015 with the text and the image through the file provider;
		// its result is XLSDK_SOCIAL_SHARE_SUCC.
		File img = new File(act.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(img)) {
			out.write(new byte[] {1, 2, 3});
		}
		JXLSDKMgr.SocialShare("Look", "My score", img.getPath());
		ShadowActivity.IntentForResult chooser = game.getNextStartedActivityForResult();
		assertEquals(6015, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look\nMy score", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/*", send.getType());
		assertEquals(Uri.parse("content://com.dalrovel.sdk.xlprovider/files/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		game.receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertNotNull(GameHost.call("OtherEventsCB[XLSDK_SOCIAL_SHARE_SUCC"));
		// An image the provider can't share: the text goes alone.
		JXLSDKMgr.SocialShare("Look", "My score", "/no/such/shot.png");
		send = game.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Open a social app by its deep link.
		JXLSDKMgr.OpenSocialApp("fb://", "page/123");
		Intent view = game.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("fb://page/123", view.getDataString());
	}
}
