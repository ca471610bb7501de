package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 18: ads. With Google Play services installed, Init starts AdMob and Audience Network; their
 * ads never fill here, so each full-screen ad brings the game its error state and the loading
 * spinner goes away; banners only log their failure.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {
	private final XlStubServer[] m_Server = new XlStubServer[1];
	private GameActivity m_Game;

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void adsFailToLoad() throws Exception {
		GameHost.installGooglePlayServices();
		m_Game = GameHost.start(m_Server).get();
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("init")));

		// Rewarded (AdMob): the call and the failed finish (-1) of one ad session reach the log server.
		assertEquals(Arrays.asList("OtherEventsCB[XLSDK_REWARD_AD_STATE, error]"), adEvents(() -> JXLSDKMgr.ShowRewardAd("reward-unit")));
		assertTrue(GameHost.waitFor(() -> event(111) != null));
		JSONObject kCall = new JSONObject(event(110).getString("remark"));
		JSONObject kFinish = new JSONObject(event(111).getString("remark"));
		assertEquals("reward-unit", kCall.getString("unitid"));
		assertEquals("-1", kFinish.getString("status"));
		assertEquals(kCall.getString("uid"), kFinish.getString("uid"));

		assertEquals(Arrays.asList("OtherEventsCB[XLSDK_INTER_AD_STATE, error]"), adEvents(() -> JXLSDKMgr.ShowInterstitialAd("inter-unit")));
		// The native ad reports under the rewarded state.
		assertEquals(Arrays.asList("OtherEventsCB[XLSDK_REWARD_AD_STATE, error]"), adEvents(() -> JXLSDKMgr.ShowNativelAd("native-unit")));
		assertEquals(Arrays.asList("OtherEventsCB[XLSDK_REWARD_AD_STATE, error]"), adEvents(() -> JXLSDKMgr.ShowFBRewardAd("fb-reward")));
		assertEquals(Arrays.asList("OtherEventsCB[XLSDK_INTER_AD_STATE, error]"), adEvents(() -> JXLSDKMgr.ShowFBInterstitialAd("fb-inter")));

		// Banners: a failed load brings no event and adds no view to the game's screen. A hide ("")
		// with no banner up loads nothing; each banner's load reaches its listener.
		ViewGroup kContent = m_Game.findViewById(android.R.id.content);
		int nViews = kContent.getChildCount();
		assertEquals(new ArrayList<String>(), adEvents(() -> JXLSDKMgr.ShowBannerAd("")));
		assertEquals(0, GameHost.logged("AdMob", "Banner: onAdFailedToLoad"));
		assertEquals(new ArrayList<String>(), adEvents(() -> JXLSDKMgr.ShowBannerAd("banner-unit")));
		assertEquals(1, GameHost.logged("AdMob", "Banner: onAdFailedToLoad"));
		assertEquals(new ArrayList<String>(), adEvents(() -> JXLSDKMgr.ShowFBBannerAd("fb-banner")));
		assertEquals(1, GameHost.logged("FBAudienceNetwork", "BannerAd onError"));
		assertEquals(nViews, kContent.getChildCount());

		// After the Activity's destroy, a banner request loads a new banner.
		JXLSDKMgr.onDestroy(m_Game);
		adEvents(() -> JXLSDKMgr.ShowBannerAd("banner-unit"));
		assertEquals(2, GameHost.logged("AdMob", "Banner: onAdFailedToLoad"));
	}

	/** Runs the call, lets the ads answer (on the main looper), and gives the ad events the game got; no loading spinner is left up. */
	private List<String> adEvents(Runnable kShow) {
		GameActivity.m_Calls.clear();
		kShow.run();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog kLoading = ShadowDialog.getLatestDialog();
		assertFalse("loading spinner left up", kLoading != null && kLoading.isShowing());
		return calls();
	}

	private List<String> calls() {
		List<String> kAds = new ArrayList<>();
		synchronized (GameActivity.m_Calls) {
			for (String line : GameActivity.m_Calls) if (line.contains("_AD_")) kAds.add(line);
		}
		return kAds;
	}

	/** The first event with this eventID on the log server, or null. */
	private JSONObject event(int nId) {
		try {
			for (String kEvent : m_Server[0].events()) {
				JSONObject kObj = new JSONObject(kEvent);
				if (kObj.optInt("eventID") == nId) return kObj;
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
