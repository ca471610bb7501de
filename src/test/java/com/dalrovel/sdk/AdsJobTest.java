package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 18: ads. The settings disable ads (xlgoogle_ads_disable=1), so Init leaves AdMob and Audience
 * Network uninitialised: the Show* calls bring the game no ad event.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {
	private final XlStubServer[] m_Server = new XlStubServer[1];

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void adsDisabledBringNoAdEvents() {
		GameHost.start(m_Server);
		JXLSDKMgr.ShowRewardAd("reward-unit");
		JXLSDKMgr.ShowBannerAd("banner-unit");
		JXLSDKMgr.ShowInterstitialAd("inter-unit");
		JXLSDKMgr.ShowNativelAd("native-unit");
		JXLSDKMgr.ShowFBRewardAd("fb-reward");
		JXLSDKMgr.ShowFBInterstitialAd("fb-inter");
		shadowOf(Looper.getMainLooper()).idle();
		List<String> adEvents = new ArrayList<>();
		synchronized (GameActivity.m_Calls) {
			for (String line : GameActivity.m_Calls) if (line.contains("_AD_")) adEvents.add(line);
		}
		assertEquals(new ArrayList<String>(), adEvents);
	}
}
