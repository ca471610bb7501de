/*
 * Wraps the Facebook Audience Network SDK in static calls that show interstitial, rewarded video,
 * banner and native ads over a single stored activity. Init must run first, because every ad
 * method and every XlUtil call reads m_MainAC. Interstitial and rewarded ads each keep one cached
 * ad object per unit ID. A show request either shows an already loaded ad, or sets a pending flag,
 * shows a loading indicator and loads, and the listener's onAdLoaded then finishes the show. Ad
 * state changes reach the caller as string events through IAudienceNetworkEvent, while banner and
 * native views are added to the activity's content view.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.ads.internal.api.BuildConfigApi;
import com.dalrovel.sdk.XlUtil;

import java.util.ArrayList;
import java.util.List;

public class AudienceNetworkSDK {
	private static final String TAG = "FBAudienceNetwork";
	private static Activity m_MainAC;
	/**
	 * Event names passed to onNotifyEvent: both state events carry "start", "close" or "error" as
	 * their value, and the reward-get event carries the rewarded ad's unit ID.
	 */
	static final String FBAD_EVENT_INTER_STATE = "XLSDK_INTER_AD_STATE";
	static final String FBAD_EVENT_REWARD_STATE = "XLSDK_REWARD_AD_STATE";
	static final String FBAD_EVENT_REWARD_GET = "XLSDK_REWARD_AD_GET";

	public interface IAudienceNetworkEvent {
		public void onEvent(String event,String ... strs);
	}
	/**
	 * Stays null when only Init(activity) is used, in which case onNotifyEvent drops every event
	 * and the ads still work without a listener.
	 */
	private static IAudienceNetworkEvent m_AudienceNetworkEvent = null;
	public static void Init(Activity activity,IAudienceNetworkEvent event){
		m_AudienceNetworkEvent = event;
		Init(activity);
	}
	private static void onNotifyEvent(String event,String ... strs){
		if(null != m_AudienceNetworkEvent){
			m_AudienceNetworkEvent.onEvent(event, strs);
		}
	}
	public static void Init(Activity activity){
		Log.i(TAG, "com.facebook.ads AudienceNetworkAds Init");
		// The activity is replaced on every call, but the SDK is initialized only while
		// isInitialized reports false, so repeated Init calls don't re-initialize it.
		m_MainAC = activity;
		if (!AudienceNetworkAds.isInitialized(m_MainAC)) {
			AudienceNetworkAds
					.buildInitSettings(m_MainAC)
					.withInitListener(
							new AudienceNetworkAds.InitListener() {
								@Override
								public void onInitialized(
										AudienceNetworkAds.InitResult result) {
									// Logs the init result message together with the SDK version
									// name on a separate thread instead of on the callback's
									// thread.
									new Thread(new Runnable() {
										@Override
										public void run() {
											Log.i(TAG,
													String.format(
															"%s Version: %s",
															result.getMessage(),
															BuildConfigApi
																	.getVersionName(m_MainAC)));
										}
									}).start();
								}
							}).initialize();
		}
	}
	
	private static InterstitialAd m_InterstitialAd = null;
	private static InterstitialAd.LoadAdConfig m_InterLoadConfig = null;
	/**
	 * Unit ID of the cached interstitial; the empty start value never equals a real ID, so the
	 * first show always builds an ad.
	 */
	private static String m_kPreInterADUnitID = "";
	/**
	 * True only while a show request waits for a load; it lets onAdLoaded tell a requested load
	 * from the silent preload that starts after dismissal.
	 */
	private static boolean m_bInterstitialShow;
	public static void showInterstitialAd(String unitID) {
		// A different unit ID drops the cached ad so a new one is built: showing "A", then "B",
		// then "A" again builds three ads.
		if (!unitID.equals(m_kPreInterADUnitID)) {
			m_InterstitialAd = null;
		}
		if (m_InterstitialAd == null) {
			InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {
					Log.d(TAG, "Interstitial ad onInterstitialDisplayed");
					onNotifyEvent(FBAD_EVENT_INTER_STATE, "start");
				}
				
				@Override
				public void onInterstitialDismissed(Ad ad) {
					Log.d(TAG, "Interstitial ad onInterstitialDismissed");
					m_bInterstitialShow = false;
					// Preloads the next ad right after dismissal, with the show flag already
					// false, so the next request finds isAdLoaded true and shows at once.
					m_InterstitialAd.loadAd(m_InterLoadConfig);
					onNotifyEvent(FBAD_EVENT_INTER_STATE, "close");
				}
				
				@Override
				public void onError(Ad ad, AdError adError) {
					Log.e(TAG,
							"Interstitial ad failed to load: "
									+ adError.getErrorMessage());
					// Hides the loading indicator so a failed load doesn't leave it on screen.
					XlUtil.HideLoadingProgress(m_MainAC);
					onNotifyEvent(FBAD_EVENT_INTER_STATE, "error");
				}
				
				@Override
				public void onAdLoaded(Ad ad) {
					Log.d(TAG,
							"Interstitial ad is loaded and ready to be displayed!");
					if (m_bInterstitialShow) {
						XlUtil.HideLoadingProgress(m_MainAC);
						m_InterstitialAd.show();
					}
				}
				
				@Override
				public void onAdClicked(Ad ad) {
					Log.d(TAG, "Interstitial ad clicked!");
				}
				
				@Override
				public void onLoggingImpression(Ad ad) {
					Log.d(TAG, "Interstitial ad impression logged!");
				}
			};
			m_InterstitialAd = new InterstitialAd(m_MainAC, unitID);
			m_kPreInterADUnitID = unitID;
			// The load config holds the listener and is reused for every later loadAd on this ad,
			// including the reload after dismissal.
			m_InterLoadConfig = m_InterstitialAd
					.buildLoadAdConfig()
					.withAdListener(interstitialAdListener)
					.build();
		}
		if (m_InterstitialAd != null && m_InterstitialAd.isAdLoaded()
				&& !m_InterstitialAd.isAdInvalidated()) {
			m_InterstitialAd.show();
		} else {
			// The flag is set before loadAd so that onAdLoaded sees the pending request, even if
			// the load completes quickly.
			m_bInterstitialShow = true;
			XlUtil.ShowLoadingProgress(m_MainAC, "loading");
			m_InterstitialAd.loadAd(m_InterLoadConfig);
		}
	}
	
	private static RewardedVideoAd m_RewardedAd;
	private static RewardedVideoAd.LoadAdConfig m_RewardLoadConfig;
	private static boolean m_bRewardedAdShow;
	private static String m_kPreRewardADUnitID = "";
	public static void showRewardedAd(String adUnitID) {
		if (!adUnitID.equals(m_kPreRewardADUnitID)) {
			m_RewardedAd = null;
		}
		if (m_RewardedAd == null) {
			RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
				@Override
				public void onRewardedVideoCompleted() {
					Log.d(TAG, "Rewarded video completed!");
					// Reports the reward with the stored unit ID, which matches the ad built for
					// the latest ID.
					onNotifyEvent(FBAD_EVENT_REWARD_GET, m_kPreRewardADUnitID);
				}
				
				@Override
				public void onRewardedVideoClosed() {
					Log.d(TAG, "Rewarded video ad closed!");
					m_bRewardedAdShow = false;
					// Reloads after closing, the same way the interstitial does after dismissal,
					// so the next show can skip the loading step.
					m_RewardedAd.loadAd(m_RewardLoadConfig);
					onNotifyEvent(FBAD_EVENT_REWARD_STATE, "close");
				}
				
				@Override
				public void onError(Ad ad, AdError adError) {
					Log.e(TAG, "Rewarded video ad failed to load: "
							+ adError.getErrorMessage());
					XlUtil.HideLoadingProgress(m_MainAC);
					onNotifyEvent(FBAD_EVENT_REWARD_STATE, "error");
				}
				
				@Override
				public void onAdLoaded(Ad ad) {
					Log.d(TAG,
							"Rewarded video ad is loaded and ready to be displayed!");
					if (m_bRewardedAdShow) {
						XlUtil.HideLoadingProgress(m_MainAC);
						m_RewardedAd.show();
					}
				}
				
				@Override
				public void onAdClicked(Ad ad) {
					Log.d(TAG, "Rewarded video ad clicked!");
				}
				
				@Override
				public void onLoggingImpression(Ad ad) {
					Log.d(TAG, "Rewarded video ad impression logged!");
					// The rewarded "start" event fires on the logged impression, whereas the
					// interstitial sends its "start" event on display.
					onNotifyEvent(FBAD_EVENT_REWARD_STATE, "start");
				}
			};
			m_RewardedAd = new RewardedVideoAd(m_MainAC, adUnitID);
			m_kPreRewardADUnitID = adUnitID;
			m_RewardLoadConfig = m_RewardedAd.buildLoadAdConfig()
					.withAdListener(rewardedVideoAdListener).build();
		}
		if (m_RewardedAd != null && m_RewardedAd.isAdLoaded()
				&& !m_RewardedAd.isAdInvalidated()) {
			m_RewardedAd.show();
		} else {
			m_bRewardedAdShow = true;
			XlUtil.ShowLoadingProgress(m_MainAC, "loading");
			m_RewardedAd.loadAd(m_RewardLoadConfig);
		}
	}
	
	private static AdView m_BannerAd = null;
	/**
	 * Only the first call creates and loads a banner, so later calls with another nonempty ID keep
	 * the existing banner. An empty ID removes and destroys the banner, and the next nonempty call
	 * then builds a fresh one.
	 */
	public static void showBannerAd(String unitID) {
		if (null == m_BannerAd) {
			NativeAdListener listener = new NativeAdListener() {
				@Override
				public void onAdLoaded(Ad ad) {
					Log.d(TAG, "BannerAd onAdLoaded!");
					// The banner is added to the screen only after it loads, never at creation.
					attachBannerAd(true);
				}
				
				@Override
				public void onLoggingImpression(Ad ad) {
					Log.d(TAG, "BannerAd onLoggingImpression!");
				}
				
				@Override
				public void onError(Ad ad, AdError error) {
					Log.d(TAG, "BannerAd onError: " + error.getErrorMessage());
				}
				
				@Override
				public void onAdClicked(Ad ad) {
					Log.d(TAG, "BannerAd onAdClicked!");
				}
				
				@Override
				public void onMediaDownloaded(Ad ad) {
					Log.d(TAG, "BannerAd onMediaDownloaded!");
				}
			};
			m_BannerAd = new AdView(m_MainAC, unitID, AdSize.BANNER_HEIGHT_50);
			m_BannerAd.loadAd(m_BannerAd.buildLoadAdConfig()
					.withAdListener(listener).build());
		}
		if (unitID.isEmpty()){
			attachBannerAd(false);
		}
	}
	
	/**
	 * A true argument places the banner at the bottom center over the content; a false argument
	 * removes and destroys it, and does nothing when no banner exists.
	 */
	private static void attachBannerAd(boolean attach){
		if (attach){
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;			
			ViewGroup parent = (ViewGroup) m_BannerAd.getParent();
			// A view can have only one parent, so the banner is detached before addContentView;
			// otherwise a repeated load would throw.
			if (null != parent){
				parent.removeView(m_BannerAd);
			}
			m_MainAC.addContentView(m_BannerAd,params);
		} else if (null != m_BannerAd) {
			ViewGroup parent = (ViewGroup) m_BannerAd.getParent();
			if (null != parent) {
				parent.removeView(m_BannerAd);
			}
			m_BannerAd.destroy();
			m_BannerAd = null;
		}
	}
	
	private static NativeAd m_NativeAd;
	public static void showNativeAd(String unitID) {
		// Each call replaces m_NativeAd, and onAdLoaded ignores any ad that is no longer the
		// current one, so a slow older load can't inflate over a newer ad.
		m_NativeAd = new NativeAd(m_MainAC, unitID);
		NativeAdListener listener = new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
				Log.i(TAG, "FAN NativeAd onMediaDownloaded");
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e(TAG,
						"FAN NativeAd onError: " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				Log.i(TAG, "FAN NativeAd onAdLoaded");
				if (null == m_NativeAd || (m_NativeAd != ad)) {
					return;
				}
				if (m_NativeAd.isAdInvalidated()) {
					return;
				}
				inflateAd(m_NativeAd);
			}

			@Override
			public void onAdClicked(Ad ad) {
				Log.i(TAG, "FAN NativeAd onAdClicked");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Log.i(TAG, "FAN NativeAd onLoggingImpression");
			}
		};
		// These autoplay settings are global SDK settings and also apply to other ads.
		AdSettings.setVideoAutoplay(true);
		AdSettings.setVideoAutoplayOnMobile(true);
		m_NativeAd
		.loadAd(m_NativeAd
				.buildLoadAdConfig()
				.withMediaCacheFlag(
						NativeAdBase.MediaCacheFlag.ALL)
						.withAdListener(listener).build());
	}

	/**
	 * Builds the native ad view from the named layout resources and puts it on the content root.
	 * Before that, it unregisters the ad's old views and removes the previous layout, so at most
	 * one native layout from this class stays on screen.
	 */
	private static void inflateAd(NativeAd nativeAd) {
		nativeAd.unregisterView();
		// m_RootView is still null on the first inflate, so this removal is skipped then.
		if (null != m_nativeAdLayout && null != m_RootView) {
			m_RootView.removeView(m_nativeAdLayout);
		}
		m_nativeAdLayout = new NativeAdLayout(m_MainAC);
		LayoutInflater inflater = LayoutInflater.from(m_MainAC);
		int layoutID = XlUtil.GetResourceIdByName(m_MainAC, "layout",
				"x_fannativead");
		// The layout is inflated without attaching, and then added explicitly to the
		// NativeAdLayout.
		LinearLayout adView = (LinearLayout) inflater.inflate(
				layoutID, m_nativeAdLayout, false);
		m_nativeAdLayout.addView(adView);
		// Add the AdOptionsView
		LinearLayout adChoicesContainer = (LinearLayout) adView
				.findViewById(XlUtil.GetResourceIdByName(m_MainAC,
						"id", "ad_choices_container"));
		AdOptionsView adOptionsView = new AdOptionsView(m_MainAC,
				nativeAd, m_nativeAdLayout);
		// The container is cleared first so that repeated inflates don't stack up options views.
		adChoicesContainer.removeAllViews();
		adChoicesContainer.addView(adOptionsView, 0);
		MediaView nativeAdIcon = (MediaView) adView
				.findViewById(XlUtil.GetResourceIdByName(m_MainAC,
						"id", "native_ad_icon"));
		TextView nativeAdTitle = (TextView) adView
				.findViewById(XlUtil.GetResourceIdByName(m_MainAC,
						"id", "native_ad_title"));
		MediaView nativeAdMedia = (MediaView) adView
				.findViewById(XlUtil.GetResourceIdByName(m_MainAC,
						"id", "native_ad_media"));
		TextView nativeAdSocialContext = (TextView) adView
				.findViewById(XlUtil.GetResourceIdByName(m_MainAC,
						"id", "native_ad_social_context"));
		TextView nativeAdBody = (TextView) adView
				.findViewById(XlUtil.GetResourceIdByName(m_MainAC,
						"id", "native_ad_body"));
		TextView sponsoredLabel = (TextView) adView
				.findViewById(XlUtil.GetResourceIdByName(m_MainAC,
						"id", "native_ad_sponsored_label"));
		Button nativeAdCallToAction = (Button) adView
				.findViewById(XlUtil.GetResourceIdByName(m_MainAC,
						"id", "native_ad_call_to_action"));
		
		// Set the Text.
		nativeAdTitle.setText(nativeAd.getAdvertiserName());
		nativeAdBody.setText(nativeAd.getAdBodyText());
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		// INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift when an
		// ad has no call to action.
		nativeAdCallToAction
				.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE
						: View.INVISIBLE);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
		
		// Only the title and the call-to-action button trigger the ad click; the body and social
		// text don't.
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);
		// Add the nativeAdLayout to content view
		m_RootView = (ViewGroup) m_MainAC.findViewById(android.R.id.content);
		// A new NativeAdLayout is added to the content root on every inflate; the earlier one was
		// removed above.
		m_RootView.addView(m_nativeAdLayout);
		m_closebtn = (ImageButton) adView
				.findViewById(XlUtil.GetResourceIdByName(m_MainAC,
						"id", "ad_close"));
		XlUtil.setBtnTouchEffect(m_closebtn);
		// Closing only removes the layout from the screen; the NativeAd object and its
		// registration stay until the next inflate unregisters them.
		m_closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "NativeAd onClick closebtn");
				m_nativeAdLayout.removeAllViews();
				m_RootView.removeView(m_nativeAdLayout);
			}
		});
		// Register the Title and CTA button to listen for clicks.
		nativeAd
				.registerViewForInteraction(adView, nativeAdMedia,
						nativeAdIcon, clickableViews);
	}

	/**
	 * Shared by inflateAd and the close button listener, so the close button always acts on the
	 * latest inflated layout.
	 */
	private static NativeAdLayout m_nativeAdLayout;
	private static ViewGroup m_RootView;
	private static ImageButton m_closebtn;
}
