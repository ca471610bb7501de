package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Floating-ball and video jobs as the game calls them; the SDK is started once, so one sequence. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallVideoJobTest {
	private static final String START = "OtherEventsCB[XLSDK_PLAYVIDEO_START, ]";
	private static final String FINISH = "OtherEventsCB[XLSDK_PLAYVIDEO_FINISH, ]";
	private final XlStubServer[] m_Server = new XlStubServer[1];
	private Activity m_Game;

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void floatingBallAndVideoJobs() throws Exception {
		m_Game = GameHost.start(m_Server).get();
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("init")));
		floatingBall();
		floatingBallZeroSizeHides();
		videoWithSkipButtonAndPatchProgress();
		videoPlacedThenStopped();
		videoFileMissing();
	}

	/** Shown at the game's size; a tap opens the menu, whose entry opens its page in the float web view; "Hide" hides it. */
	private void floatingBall() {
		assertFalse(JXLSDKMgr.IsFloatingBallShow());
		JXLSDKMgr.ShowFloatingBall(120, 90);
		idle();
		assertTrue(JXLSDKMgr.IsFloatingBallShow());
		View kBall = m_Game.findViewById(R.id.xlfloat_ball);
		assertEquals(View.VISIBLE, kBall.getVisibility());
		assertEquals(120, kBall.getLayoutParams().width);
		assertEquals(90, kBall.getLayoutParams().height);

		tap(kBall);
		assertEquals(View.VISIBLE, m_Game.findViewById(R.id.xlfloat_menu).getVisibility());
		m_Game.findViewById(R.id.xlfloat_notice).performClick();
		idle();
		assertEquals(View.GONE, m_Game.findViewById(R.id.xlfloat_menu).getVisibility());
		WebView kPage = m_Game.findViewById(R.id.x_fw_webview);
		assertNotNull("float web view", kPage);
		String kUrl = shadowOf(kPage).getLastLoadedUrl();
		assertTrue(kUrl, kUrl.startsWith("http://127.0.0.1:" + GameHost.PORT + "/api/xl_api.php?"));
		assertTrue(kUrl, kUrl.contains("target=news"));
		// a file-chooser result (code 8001) with no choice pending, as after the activity was recreated
		JXLSDKMgr.onActivityResult(8001, Activity.RESULT_CANCELED, null);
		tap(m_Game.findViewById(R.id.x_fw_close));
		idle();
		assertNull(m_Game.findViewById(R.id.x_fw_webview));

		GameActivity.m_Calls.clear();
		tap(kBall);
		m_Game.findViewById(R.id.xlfloat_hide).performClick();
		idle();
		assertEquals(Arrays.asList("FloatBallHideCB[]"), calls());
		assertFalse(JXLSDKMgr.IsFloatingBallShow());
		assertEquals(View.GONE, m_Game.findViewById(R.id.xlfloat_menu).getVisibility());
	}

	/** A zero size hides a shown ball (FloatBallHideCB); hiding a hidden ball tells the game nothing. */
	private void floatingBallZeroSizeHides() {
		JXLSDKMgr.ShowFloatingBall(120, 90);
		idle();
		GameActivity.m_Calls.clear();
		JXLSDKMgr.ShowFloatingBall(0, 0);
		idle();
		JXLSDKMgr.ShowFloatingBall(0, 0);
		idle();
		assertEquals(Arrays.asList("FloatBallHideCB[]"), calls());
		assertFalse(JXLSDKMgr.IsFloatingBallShow());
	}

	/** Full-screen form: the player's first frame is PLAYVIDEO_START, the patch bar follows SetPatchProgress, skip ends it. */
	private void videoWithSkipButtonAndPatchProgress() throws Exception {
		String kFile = videoFile();
		GameActivity.m_Calls.clear();
		JXLSDKMgr.PlayVideo(kFile, XlPlayVideo.SKIP_MODE_SKIP_BUTTON, false, "", XlPlayVideo.ANIM_MODE_PATCH);
		idle();
		CustomVideoView kVideo = find(CustomVideoView.class);
		assertEquals(kFile, shadowOf(kVideo).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(kVideo).getCurrentVideoState());
		// The media player reports its first rendered frame (MEDIA_INFO_VIDEO_RENDERING_START).
		((MediaPlayer.OnInfoListener) ReflectionHelpers.getField(kVideo, "mOnInfoListener")).onInfo(null, 3, 0);
		assertEquals(Arrays.asList(START), calls());

		JXLSDKMgr.SetPatchProgress(40);
		JXLSDKMgr.SetPatchProgress(140);
		assertEquals(40, find(ProgressBar.class).getProgress());

		ImageButton kSkip = find(ImageButton.class);
		assertEquals(View.VISIBLE, kSkip.getVisibility());
		kSkip.performClick();
		idle();
		assertEquals(Arrays.asList(START, FINISH), calls());
		assertNull(find(CustomVideoView.class));
	}

	/** Placed form: the video sits in the game's rectangle with the touch-to-start prompt; StopVideo ends it. */
	private void videoPlacedThenStopped() throws Exception {
		GameActivity.m_Calls.clear();
		JXLSDKMgr.PlayVideo(videoFile(), XlPlayVideo.SKIP_MODE_TOUCH_TO_SKIP, true, 10, 20, 320, 180, "", XlPlayVideo.ANIM_MODE_TOUCHSTART);
		idle();
		View kLayout = (View) find(CustomVideoView.class).getParent();
		assertEquals(10f, kLayout.getX(), 0f);
		assertEquals(20f, kLayout.getY(), 0f);
		assertEquals(320, kLayout.getLayoutParams().width);
		assertEquals(180, kLayout.getLayoutParams().height);
		assertNotNull("touch-to-start prompt", find(ImageView.class, ImageButton.class));

		JXLSDKMgr.StopVideo();
		idle();
		assertEquals(Arrays.asList(FINISH), calls());
		assertNull(find(CustomVideoView.class));
	}

	/** Error path: a missing file finishes at once, with no player; StopVideo with nothing playing tells nothing. */
	private void videoFileMissing() {
		GameActivity.m_Calls.clear();
		JXLSDKMgr.PlayVideo("movies/none.mp4", XlPlayVideo.SKIP_MODE_NO_SKIP, false, "", XlPlayVideo.ANIM_MODE_NONE);
		JXLSDKMgr.StopVideo();
		idle();
		assertEquals(Arrays.asList(FINISH), calls());
		assertNull(find(CustomVideoView.class));
	}

	private String videoFile() throws Exception {
		File kFile = new File(m_Game.getCacheDir(), "intro.mp4");
		FileOutputStream kOut = new FileOutputStream(kFile);
		kOut.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		kOut.close();
		return kFile.getAbsolutePath();
	}

	/** The first view of this class (not of the excluded one) over the game, or null. */
	private <T extends View> T find(Class<T> kClass) {
		return find(kClass, null);
	}

	private <T extends View> T find(Class<T> kClass, Class<?> kExcluded) {
		List<View> kViews = new ArrayList<>();
		kViews.add(m_Game.findViewById(android.R.id.content));
		for (int i = 0; i < kViews.size(); i++) {
			View kView = kViews.get(i);
			if (kClass.isInstance(kView) && (kExcluded == null || !kExcluded.isInstance(kView)))
				return kClass.cast(kView);
			if (kView instanceof ViewGroup)
				for (int j = 0; j < ((ViewGroup) kView).getChildCount(); j++)
					kViews.add(((ViewGroup) kView).getChildAt(j));
		}
		return null;
	}

	private static void tap(View kView) {
		long nNow = SystemClock.uptimeMillis();
		kView.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
		kView.dispatchTouchEvent(MotionEvent.obtain(nNow, nNow + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The callback lines the game got since the last clear, without network and battery reports. */
	private static List<String> calls() {
		List<String> kCalls = new ArrayList<>();
		synchronized (GameActivity.m_Calls) {
			for (String kLine : GameActivity.m_Calls)
				if (!kLine.startsWith("NetworkStateCB") && !kLine.startsWith("BatteryStateCB"))
					kCalls.add(kLine);
		}
		return kCalls;
	}
}
