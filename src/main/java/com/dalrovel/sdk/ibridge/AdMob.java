/*
 * Wraps Google Mobile Ads behind static calls for rewarded, interstitial, banner and native ads,
 * and sends ad state to one registered IAdMobEvent listener. Init must run first, because every
 * show method and lifecycle hook returns early while the stored Activity is null. Rewarded and
 * interstitial ads follow the same pattern: a show call uses the cached ad if it was loaded for
 * the same unit ID; otherwise it sets a pending flag, shows a loading indicator and starts a load,
 * and the load callback calls the show method again. Rewarded attempts are also logged through
 * XlHttpLog under a session ID that is created on demand and cleared when the attempt ends. All
 * state is static, so at most one Activity, one cached rewarded ad, one interstitial and one
 * banner are held at a time.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dalrovel.sdk.XlHttpLog;
import com.dalrovel.sdk.XlNativeAdFragment;
import com.dalrovel.sdk.XlUtil;

import java.util.Arrays;
import java.util.Map;

public class AdMob {
    private static final String TAG = "AdMob";
    /**
     * Event name for rewarded state changes, sent with "start", "close" or "error"; the native ad
     * path also reports under this name.
     */
    public static final String ADMOB_EVENT_REWARD_STATE = "XLSDK_REWARD_AD_STATE";
    public static final String ADMOB_EVENT_INTER_STATE = "XLSDK_INTER_AD_STATE";
    public static final String ADMOB_EVENT_REWARD_GET = "XLSDK_REWARD_AD_GET";
    /**
     * Activity set by Init; every show, load and lifecycle method checks it and returns early
     * while it is null.
     */
    private static Activity m_AC = null;
    /**
     * Session ID for the current rewarded attempt; empty means there is none, and getAdSessionID
     * creates one when needed.
     */
    private static String m_AdSessionID = "";
    /**
     * Unit ID of the last interstitial load; showInterstitialAd drops the cached ad when a
     * different unit is requested.
     */
    private static String m_kPreInterADUnitID = "";
    /**
     * Unit ID of the last rewarded load, also used by the reward and finish logs and by the
     * preload that follows a reward.
     */
    private static String m_kPreRewardADUnitID = "";
    /**
     * True while a caller is waiting for an interstitial to load, so the load callback knows to
     * show it at once.
     */
    private static boolean m_bInterstitialShow = false;
    /**
     * Set by a show request that had to load, and cleared when the reward is earned or the ad
     * fails or is dismissed. While it is set, showRewardedVideoAd skips the call log, so the
     * re-entry from the load callback counts as the same attempt.
     */
    private static boolean m_bRewardedAdShow = false;
    /**
     * Set when the user earns the reward, so the dismiss handler does not also log the attempt as
     * unfinished.
     */
    private static boolean m_bGetAdsRewardFlag = false;
    /**
     * Single receiver for all state events; while it is null, events are dropped.
     */
    private static IAdMobEvent m_AdMobEvent = null;
    private static RewardedAd m_RewardedVideoAd = null;
    private static InterstitialAd m_InterstitialAd = null;
    private static AdView m_BannerAdView = null;
    /**
     * Callback the host passes to Init; it receives an event name and zero or more string
     * arguments, such as "start" or a unit ID.
     */
    public interface IAdMobEvent
    {
        void onEvent(String _evName, String... _params);
    }

    /**
     * Forwards to the registered listener, and does nothing if Init(Activity, IAdMobEvent) was
     * never called.
     */
    public static void onNotifyEvent(String eventName, String... args) {
        if(m_AdMobEvent!=null)
            m_AdMobEvent.onEvent(eventName, args);
    }

    /**
     * Stores the listener, then runs the plain Init; calling Init(Activity) alone keeps any
     * listener set earlier.
     */
    public static void Init(Activity ac, IAdMobEvent adMobEvent)
    {
        m_AdMobEvent = adMobEvent;
        Init(ac);
    }

    /**
     * Stores the Activity synchronously, so the null checks elsewhere pass as soon as this
     * returns, while SDK setup runs on a new thread whose exceptions are only logged.
     */
    public static void Init(final Activity _ac){
        m_AC = _ac;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Log.i(TAG, String.format("Init Version:%s. mediation-facebook:%s AppLovin:%s Pangle:%s", MobileAds.getVersion(), "6.11.0.1","11.4.4.0","4.6.0.9.0"));
                    // AppLovin privacy flags are set before MobileAds.initialize so they are
                    // already in place when mediation starts: no user consent, not age-restricted,
                    // do-not-sell on.
                    AppLovinPrivacySettings.setHasUserConsent(false,_ac);
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(false,_ac);
                    AppLovinPrivacySettings.setDoNotSell(true,_ac);
                    MobileAds.initialize(_ac, new OnInitializationCompleteListener() {
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Log.i(TAG, "Admob init complete.");
                            // Logs each mediation adapter's status and latency; nothing else waits
                            // for initialization to complete.
                            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                            for (String adapterClass : statusMap.keySet()) {
                                AdapterStatus status = statusMap.get(adapterClass);
                                Log.i( TAG,String.format("AdapterName: %s, Description: %s, Latency: %d",
                                        adapterClass, status.getDescription(), status.getLatency()));
                            }
                        }
                    });
                }catch (Exception e) {
                    Log.i(TAG, String.format("Admob init Failed! error: %s", e));
                }
            }
        }).start();
    }

    /**
     * Debug entry point: 0 opens the Google ad inspector, 1 opens the AppLovin mediation debugger,
     * and any other value does nothing.
     */
    public static void openAdInspector(int _idx) {
        if (m_AC == null) return;

        if(_idx == 0){
            // MobileAds.setRequestConfiguration applies to the whole process, so later ad requests
            // also carry this test device list.
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList("C20C77EE9F7001A6057ABC9978359382")).build();        //设置设备为测试设备
            MobileAds.setRequestConfiguration(configuration);

            MobileAds.openAdInspector(m_AC, new OnAdInspectorClosedListener() {
                public void onAdInspectorClosed(AdInspectorError error) {
                    if (error != null) Log.i(TAG, "onAdInspectorClosed error: " + error.getMessage());
                }
            });
        }else if(_idx == 1){
            AppLovinSdk.getInstance(m_AC).showMediationDebugger();
        }
    }

    /**
     * Loads a rewarded ad and caches it. It is called both for a pending show and for the
     * background preload after a reward, and it records the unit ID before the request, so the
     * same-unit check in showRewardedVideoAd matches.
     */
    private static void loadRewardedVideoAd(final String _kADUnitID) {
        if (m_AC == null) {
            Log.i(TAG, "RewardedAd loadRewardedVideoAd fail, activity = null");
            return;
        }

        Log.i(TAG, "loadRewardedVideoAd: " + _kADUnitID);
        m_kPreRewardADUnitID = _kADUnitID;
        RewardedAd.load(m_AC, _kADUnitID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                Log.i(TAG, "RewardedAd onAdLoaded AdapterName: " + (rewardedAd.getResponseInfo() != null && rewardedAd.getResponseInfo().getMediationAdapterClassName() != null ? rewardedAd.getResponseInfo().getMediationAdapterClassName() : "null"));
                m_RewardedVideoAd = rewardedAd;
                // Callbacks are attached to each loaded ad, so every rewarded ad reports start,
                // close and error to the listener.
                m_RewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i(TAG, "RewardedAd onAdShowed");
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "start");
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i(TAG, "RewardedAd onAdDismissed");
                        // A preload that finished while this ad was up stays cached.
                        if(m_RewardedVideoAd == rewardedAd)
                            m_RewardedVideoAd = null;
                        m_bRewardedAdShow = false;
                        // With no reward earned, the attempt is logged as unfinished and the
                        // session ends here; when a reward was earned, onUserEarnedReward has
                        // already logged and cleared it.
                        if(!isGetAdsReward())
                        {
                            XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID, getAdSessionID(), "0");       // 未完成
                            clearAdSessionID();
                            setGetAdsRewardFlag(false);
                        }
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "close");
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i(TAG, "RewardedAd onAdFailedToShow");
                        // A failed show drops the cache, so the next request loads again, and ends
                        // the session with a failure log.
                        m_RewardedVideoAd = null;
                        m_bRewardedAdShow = false;
                        XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID, getAdSessionID(), "-1");       // 失败
                        clearAdSessionID();
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "error");
                    }
                });
                // Only a pending show displays the ad now; a background preload leaves it cached.
                // The re-entry runs with m_bRewardedAdShow still true, so the call log is skipped,
                // and because the unit ID matches, the cached ad is shown.
                if(m_bRewardedAdShow)
                {
                    XlUtil.HideLoadingProgress(m_AC);
                    showRewardedVideoAd(m_kPreRewardADUnitID);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                ResponseInfo info = adError.getResponseInfo();
                if (info != null) {
                    Log.i(TAG, "RewardedAd onAdFailedToLoad responseInfo: " + info.toString());
                }
                Log.i(TAG, "RewardedAd onAdFailedToLoad: " + adError.getMessage());
                // The failure is logged only when a user was waiting; a failed preload skips that
                // log but still clears the cache and the session ID and sends "error".
                if(m_bRewardedAdShow)
                    XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID, getAdSessionID(), "-1");       // 失败
                m_RewardedVideoAd = null;
                m_bRewardedAdShow = false;
                XlUtil.HideLoadingProgress(m_AC);

                clearAdSessionID();
                onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "error");
            }
        });
    }

    /**
     * Entry point for rewarded ads. Example: the first call for unit A with no cache logs the call
     * under a new session, shows loading, sets pending and loads A; when A loads, the callback
     * calls back here, the log is skipped and the cached ad is shown.
     */
    public static void showRewardedVideoAd(final String _kADUnitID) {
        if (m_AC == null) {
            Log.i(TAG, "mAC null, Init first!");
            return;
        }

        // A new attempt resets the reward flag and logs the call, which creates the session ID
        // that the finish log will reuse.
        if(!m_bRewardedAdShow)
        {
            setGetAdsRewardFlag(false);
            XlHttpLog.EventLog_Ads_Call(_kADUnitID, getAdSessionID());     //广告统计
        }

        // A cached ad for another unit is discarded, so the load below uses the requested unit.
        if(!m_kPreRewardADUnitID.equals(_kADUnitID))
            m_RewardedVideoAd = null;
        if (m_RewardedVideoAd != null) {
            m_RewardedVideoAd.show(m_AC, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.i(TAG, "onUserEarnedReward! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
                    // The reward is logged as complete before dismissal and the session is
                    // cleared; then the next ad for the same unit is preloaded, so a later show
                    // can skip loading.
                    setGetAdsRewardFlag(true);
                    XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID, getAdSessionID(), "1");       // 完成
                    clearAdSessionID();
                    onNotifyEvent(ADMOB_EVENT_REWARD_GET, m_kPreRewardADUnitID);

                    // Clearing pending before the preload keeps its load callback from showing the
                    // new ad right away.
                    m_bRewardedAdShow = false;
                    loadRewardedVideoAd(m_kPreRewardADUnitID);
                }
            });
        } else {
            XlUtil.ShowLoadingProgress(m_AC,"loading");
            m_bRewardedAdShow = true;
            loadRewardedVideoAd(_kADUnitID);
        }
    }

    /**
     * A non-empty unit ID creates and loads the banner once; later non-empty calls, even with
     * another ID, leave the existing banner untouched. An empty ID removes and destroys the
     * banner, and does nothing if none exists.
     */
    public static void showBannerAd(final String _kADUnitID){
        if (m_AC == null) {
            Log.i(TAG, "mAC null, Init first!");
            return;
        }

        if (m_BannerAdView == null && !_kADUnitID.isEmpty()){
            m_BannerAdView = new AdView(m_AC);
            m_BannerAdView.setAdSize(AdSize.BANNER);
            m_BannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(TAG, "Banner: onAdLoaded");
                    // The banner is attached only after a successful load, so no empty slot is
                    // shown.
                    attachBannerView(true);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    final ResponseInfo responseInfo = adError.getResponseInfo();
                    if(responseInfo != null) Log.i(TAG, responseInfo.toString());
                    Log.i(TAG, "Banner: onAdFailedToLoad : " + adError.getMessage());
                }

                @Override
                public void onAdOpened() {
                    Log.i(TAG, "Banner: onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    Log.i(TAG, "Banner: onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    Log.i(TAG, "Banner: onAdClosed");
                }
            });
            m_BannerAdView.setAdUnitId(_kADUnitID);
            AdRequest adRequest = new AdRequest.Builder().build();
            m_BannerAdView.loadAd(adRequest);
        }
        else{
            if(_kADUnitID.isEmpty())
                attachBannerView(false);
        }
    }

    /**
     * true places the banner at the bottom centre of the Activity content. false detaches and
     * destroys it and nulls the field, so showBannerAd can create a new one.
     */
    private static void attachBannerView(boolean _bAdd){
        if (m_AC == null) {
            Log.i(TAG, "mAC null, Init first!");
            return;
        }

        if(_bAdd){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // 将横幅放到底部居中
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            // An Android view can have only one parent, and adding it while it still has one
            // throws, so a banner that loads again is detached before being re-added.
            ViewGroup adsView = (ViewGroup) m_BannerAdView.getParent();
            if (adsView != null) {
                adsView.removeView(m_BannerAdView);
            }
            m_AC.addContentView(m_BannerAdView, params);
        }
        else{
            if(m_BannerAdView!=null){
                ViewGroup adsView = (ViewGroup) m_BannerAdView.getParent();
                if (adsView != null) {
                    adsView.removeView(m_BannerAdView);
                }
                m_BannerAdView.destroy();
                m_BannerAdView = null;
            }
        }
    }

    /**
     * Same flow as rewarded ads, but without call logs or a session: a cached ad for the same unit
     * is shown, otherwise the pending flag and loading indicator are set and the load callback
     * calls back here.
     */
    public static void showInterstitialAd(String _kADUnitID) {
        if (m_AC == null) {
            Log.i(TAG, "mAC null, Init first!");
            return;
        }
        if(!_kADUnitID.equals(m_kPreInterADUnitID))
            m_InterstitialAd = null;
        if (m_InterstitialAd != null) {
            m_InterstitialAd.show(m_AC);
        }
        else {
            m_bInterstitialShow = true;
            XlUtil.ShowLoadingProgress(m_AC,"loading");
            loadInterstitialAd(_kADUnitID);
        }
    }

    /**
     * Records the unit ID first, so the re-entry from onAdLoaded finds a match and shows the
     * cached ad.
     */
    private static void loadInterstitialAd(String _kADUnitID) {
        if (m_AC == null) {
            Log.i(TAG, "mAC null, Init first!");
            return;
        }

        m_kPreInterADUnitID = _kADUnitID;
        InterstitialAd.load(m_AC,_kADUnitID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(TAG, "InterstitialAd onAdLoaded");
                m_InterstitialAd = interstitialAd;
                m_InterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i(TAG, "InterstitialAd onAdShowed");
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE, "start");
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i(TAG, "InterstitialAd onAdDismissed");
                        // Interstitials are not preloaded, so the next show after dismissal always
                        // loads again.
                        m_InterstitialAd = null;
                        m_bInterstitialShow = false;
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE, "close");
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i(TAG, "InterstitialAd onAdFailedToShow");
                        m_InterstitialAd = null;
                        m_bInterstitialShow = false;
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE, "error");
                    }
                });

                // Shows the ad only if a caller is still waiting; otherwise it stays cached for
                // the next showInterstitialAd.
                if(m_bInterstitialShow)
                {
                    XlUtil.HideLoadingProgress(m_AC);
                    showInterstitialAd(m_kPreInterADUnitID);
                }
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                ResponseInfo responseInfo = loadAdError.getResponseInfo();
                if (responseInfo != null) {
                    Log.i(TAG, responseInfo.toString());
                }

                Log.i(TAG, loadAdError.getMessage());
                // On failure, the pending flag and loading indicator are cleared, so a later call
                // starts a fresh load.
                m_InterstitialAd = null;
                m_bInterstitialShow = false;
                XlUtil.HideLoadingProgress(m_AC);
                onNotifyEvent(ADMOB_EVENT_INTER_STATE, "error");
            }
        });
    }

    /**
     * Loads a new native ad on every call, with no caching, and passes it to XlNativeAdFragment
     * for display. The loading indicator is hidden on the first impression or on failure, and both
     * are reported under the rewarded state event name.
     */
    public static void showNativeAd(final String _kADUnitID){
        if (m_AC == null) {
            Log.i(TAG, "mAC null, Init first!");
            return;
        }
        Log.i(TAG, "showNativeAd: " + _kADUnitID);
        XlUtil.ShowLoadingProgress(m_AC,"loading");
        AdLoader adLoader = new AdLoader.Builder(m_AC, _kADUnitID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        Log.i(TAG, "onNativeAdLoaded AdapterName: " + (ad.getResponseInfo() != null && ad.getResponseInfo().getMediationAdapterClassName() != null ? ad.getResponseInfo().getMediationAdapterClassName() : "null"));
                        XlNativeAdFragment.instanceView(m_AC, ad, _kADUnitID);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Log.i(TAG, "NativeAd onAdClosed");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        ResponseInfo info = adError.getResponseInfo();
                        if (info != null) {
                            Log.i(TAG, "NativeAd onAdFailedToLoad responseInfo: " + info.toString());
                        }
                        Log.i(TAG, "NativeAd onAdFailedToLoad: " + adError.getMessage());
                        XlUtil.HideLoadingProgress(m_AC);
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "error");
                    }

                    @Override
                    public void onAdOpened() {
                        Log.i(TAG, "NativeAd onAdOpened");
                    }
                    @Override
                    public void onAdLoaded() {
                        Log.i(TAG, "NativeAd onAdLoaded");
                    }
                    @Override
                    public void onAdClicked() {
                        Log.i(TAG, "NativeAd onAdClicked");
                    }
                    @Override
                    public void onAdImpression() {
                        Log.i(TAG, "NativeAd onAdImpression");
                        XlUtil.HideLoadingProgress(m_AC);
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "start");
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(false)
                                .setCustomControlsRequested(true)
                                .build())
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Lifecycle hook for the host Activity; like onPause and onDestroy, it only affects the
     * banner, the only ad view this class keeps.
     */
    public static void onResume(){
        if (m_AC == null) {
            return;
        }

        if(m_BannerAdView!=null)
            m_BannerAdView.resume();
    }

    public static void onPause(){
        if (m_AC == null) {
            return;
        }
        if(m_BannerAdView!=null)
            m_BannerAdView.pause();
    }

    /**
     * Destroys the banner and nulls the field; the Activity reference and the cached full-screen
     * ads are kept.
     */
    public static void onDestroy(){
        if (m_AC == null) {
            return;
        }
        Log.i(TAG, "onDestroy");
        if(m_BannerAdView!=null) {
            m_BannerAdView.destroy();
            m_BannerAdView = null;
        }
    }

    /**
     * Creates a random 10-character ID when none exists, so the call and finish logs of one
     * rewarded attempt share it until clearAdSessionID.
     */
    public static String getAdSessionID() {
        if(m_AdSessionID.isEmpty())
            m_AdSessionID = XlUtil.GetRandomString(10);
        return m_AdSessionID;
    }

    public static void clearAdSessionID() {
        m_AdSessionID = "";
    }

    /**
     * Read by the rewarded dismiss handler to decide whether to log the attempt as unfinished.
     */
    public static void setGetAdsRewardFlag(boolean _bFlag){
        m_bGetAdsRewardFlag = _bFlag;
    }

    public static boolean isGetAdsReward(){
        return m_bGetAdsRewardFlag;
    }
}
