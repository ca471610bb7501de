package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dalrovel.sdk.ibridge.AdMob;

/**
 * Shows a loaded AdMob native ad over the game, in place of a rewarded ad (JXLSDKMgr.ShowRewardAd
 * with google_ads_native "1"), and reports like AdMob's rewarded flow: the reward is earned once
 * the ad has been on screen for REWARD_SECONDS (ADMOB_EVENT_REWARD_GET, finish log "1"); closing
 * sends ADMOB_EVENT_REWARD_STATE "close", with finish log "0" when no reward was earned. AdMob
 * itself sends "start" on the ad's impression.
 */
public class XlNativeAdFragment extends Fragment {
    final static String TAG = "XlNativeAdFragment";
    final static int REWARD_SECONDS = 15;

    static XlNativeAdFragment m_XlNativeAdFragment = null;
    static NativeAd m_NativeAd = null;
    static String m_kADUnitID = "";

    Activity m_MainAC = null;
    NativeAdView m_NativeAdView = null;
    Button m_CloseBtn = null;
    int m_nRemainSeconds = REWARD_SECONDS;
    final Handler m_Handler = new Handler(Looper.getMainLooper());

    /**
     * Only one native ad is shown at a time: an ad that arrives while another is up is destroyed
     * unseen (and its loading spinner hidden).
     */
    public static void instanceView(Activity _MainAC, NativeAd _ad, String _kADUnitID) {
        Log.i(TAG, "instanceView: " + _kADUnitID);

        if (m_XlNativeAdFragment != null) {
            Log.i(TAG, "m_XlNativeAdFragment != null");
            XlUtil.HideLoadingProgress(_MainAC);
            _ad.destroy();
            return;
        }

        m_NativeAd = _ad;
        m_kADUnitID = _kADUnitID;

        // Same bookkeeping as AdMob.showRewardedVideoAd at the start of a rewarded view.
        AdMob.setGetAdsRewardFlag(false);
        XlHttpLog.EventLog_Ads_Call(m_kADUnitID, AdMob.getAdSessionID());

        // Added, not replaced, so that an SDK screen under the ad stays as it is.
        FragmentTransaction fgTransaction = _MainAC.getFragmentManager().beginTransaction();
        m_XlNativeAdFragment = new XlNativeAdFragment();
        fgTransaction.add(android.R.id.content, m_XlNativeAdFragment, TAG);
        fgTransaction.commitAllowingStateLoss();
    }

    /**
     * Closes the ad (close button, BACK) and removes the fragment.
     */
    public void finish() {
        Log.i(TAG, "finish");
        if (m_XlNativeAdFragment != this)
            return;

        close();
        if (m_MainAC != null && m_MainAC.getFragmentManager().findFragmentByTag(TAG) != null) {
            m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Logs an unrewarded view, sends "close" and destroys the ad. Also run when the activity goes
     * away with the ad still up, so that the next ad can show.
     */
    void close() {
        m_Handler.removeCallbacksAndMessages(null);
        m_XlNativeAdFragment = null;

        // As AdMob's onAdDismissedFullScreenContent: an earned reward was logged already.
        if (!AdMob.isGetAdsReward()) {
            XlHttpLog.EventLog_Ads_Finish(m_kADUnitID, AdMob.getAdSessionID(), "0");       // 未完成
            AdMob.clearAdSessionID();
            AdMob.setGetAdsRewardFlag(false);
        }
        AdMob.onNotifyEvent(AdMob.ADMOB_EVENT_REWARD_STATE, "close");

        if (m_NativeAdView != null) {
            m_NativeAdView.destroy();
            m_NativeAdView = null;
        }
        if (m_NativeAd != null) {
            m_NativeAd.destroy();
            m_NativeAd = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(XlUtil.setLanguage(context, XlUtil.loadLanguage(context)));
        m_MainAC = (Activity) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //onAttach(Context) does not get called until API level 23.
            m_MainAC = activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        m_XlNativeAdFragment = this;

        // The ad's own views sit inside the NativeAdView, which records impressions and clicks.
        m_NativeAdView = new NativeAdView(m_MainAC);
        int nResId = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_nativead");
        m_MainAC.getLayoutInflater().inflate(nResId, m_NativeAdView, true);

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "xlnativead_close");
        m_CloseBtn = m_NativeAdView.findViewById(nResId);
        m_CloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        XlUtil.setBtnTouchEffect(m_CloseBtn);
        return m_NativeAdView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fragment the system recreated has lost its ad: it closes at once.
        if (m_NativeAd == null) {
            Log.e(TAG, "no native ad");
            XlUtil.HideLoadingProgress(m_MainAC);
            finish();
            return;
        }

        int nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "xlnativead_headline");
        TextView headline = m_NativeAdView.findViewById(nResId);
        headline.setText(m_NativeAd.getHeadline());
        m_NativeAdView.setHeadlineView(headline);

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "xlnativead_body");
        TextView body = m_NativeAdView.findViewById(nResId);
        if (m_NativeAd.getBody() == null) {
            body.setVisibility(View.GONE);
        } else {
            body.setText(m_NativeAd.getBody());
            m_NativeAdView.setBodyView(body);
        }

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "xlnativead_cta");
        Button cta = m_NativeAdView.findViewById(nResId);
        if (m_NativeAd.getCallToAction() == null) {
            cta.setVisibility(View.GONE);
        } else {
            cta.setText(m_NativeAd.getCallToAction());
            m_NativeAdView.setCallToActionView(cta);
        }

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "xlnativead_media");
        ViewGroup mediaFrame = m_NativeAdView.findViewById(nResId);
        MediaView mediaView = new MediaView(m_MainAC);
        mediaFrame.addView(mediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_NativeAdView.setMediaView(mediaView);
        mediaView.setMediaContent(m_NativeAd.getMediaContent());

        // Registering the ad is what makes it count an impression; AdMob then hides the spinner.
        m_NativeAdView.setNativeAd(m_NativeAd);

        // BACK closes the ad, like its close button.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        finish();
                    return true;
                }
                return false;
            }
        });

        m_nRemainSeconds = REWARD_SECONDS;
        countDown();
    }

    /**
     * Shows the seconds left on the close button, once a second, and earns the reward at 0.
     */
    void countDown() {
        int nResId = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlnativead_close");
        String kClose = m_MainAC.getString(nResId);
        if (m_nRemainSeconds > 0) {
            m_CloseBtn.setText(String.format("%s (%d)", kClose, m_nRemainSeconds));
            m_nRemainSeconds--;
            m_Handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown();
                }
            }, 1000);
        } else {
            m_CloseBtn.setText(kClose);
            onReward();
        }
    }

    /**
     * Same reports as AdMob's onUserEarnedReward.
     */
    void onReward() {
        Log.i(TAG, "onReward: " + m_kADUnitID);
        AdMob.setGetAdsRewardFlag(true);
        XlHttpLog.EventLog_Ads_Finish(m_kADUnitID, AdMob.getAdSessionID(), "1");       // 完成
        AdMob.clearAdSessionID();
        AdMob.onNotifyEvent(AdMob.ADMOB_EVENT_REWARD_GET, m_kADUnitID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_XlNativeAdFragment == this)
            close();
        m_Handler.removeCallbacksAndMessages(null);
    }
}
