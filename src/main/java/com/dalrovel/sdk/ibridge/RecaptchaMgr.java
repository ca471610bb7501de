package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.XlWebViewImp;

/**
 * Opens the reCAPTCHA page (string resource xlrecaptcha_url) in the SDK web view in its RECAPTCHA
 * mode. The answer does not come back here: the page's xlgame.getRecaptchaData(json), the web
 * view's close button ("close") and a deep link mode=recaptcha&data=token all reach XlAccountAPI's
 * listener as the "recaptcha" event. This class's own listener only hears that the page could not
 * be opened, as EVENT_RECAPTCHA with the parameter "fail", so the game is never left waiting.
 */
public class RecaptchaMgr {
    static final String TAG = "RecaptchaMgr";
    private static RecaptchaMgr m_Inst;
    private static Activity m_MainAC;
    private String m_kRecaptchaUrl = "";

    public static final String EVENT_RECAPTCHA = "XLSDK_RECAPTCHA";
    public static final String RECAPTCHA_FAIL = "fail";

    public interface OnEventListener {
        void onEventCall(String eventName, String... params);
    }
    OnEventListener m_OnEventListener = null;
    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }
    void notifyOnEventListener(String eventName, String... params) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(eventName, params);
        }
    }

    RecaptchaMgr(Activity activity) {
        m_MainAC = activity;
    }

    /**
     * Only the first Activity is kept until onDestroy. Later calls return the same instance and
     * ignore their argument.
     */
    public static RecaptchaMgr getInstance(Activity activity) {
        if(m_Inst == null) {
            m_Inst = new RecaptchaMgr(activity);
        }

        return m_Inst;
    }

    public void Init() {
        if(m_MainAC == null) {
            Log.i(TAG, "Activity is null");
            return;
        }
        m_kRecaptchaUrl = XlUtil.GetStringResourceByName(m_MainAC, "xlrecaptcha_url");
        Log.i(TAG, "Init url: " + m_kRecaptchaUrl);
    }

    /**
     * Loads xlrecaptcha_url with the query parameters page (nPage) and scheme (the package name,
     * for a page that answers by the deep link <package>://?mode=recaptcha&data=token). The page
     * opens transparent over the game, and BACK does not close it.
     */
    public void WebviewRecaptcha(final int nPage) {
        Log.i(TAG, "WebviewRecaptcha page: " + nPage);
        if(m_MainAC == null) {
            Log.i(TAG, "Activity is null");
            return;
        }
        if(m_kRecaptchaUrl.isEmpty() || XlAccountAPI.m_Inst == null) {
            Log.i(TAG, "Call Init first, and set xlrecaptcha_url");
            notifyOnEventListener(EVENT_RECAPTCHA, RECAPTCHA_FAIL);
            return;
        }

        final String kUrl = Uri.parse(m_kRecaptchaUrl).buildUpon()
                .appendQueryParameter("page", "" + nPage)
                .appendQueryParameter("scheme", m_MainAC.getPackageName())
                .build().toString();
        Log.i(TAG, "WebviewRecaptcha url: " + kUrl);
        // The web view is a fragment of the game's Activity, so it is opened on the UI thread.
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XlAccountAPI.OpenWebView(kUrl, XlWebViewImp.EUITYPE.RECAPTCHA, true);
            }
        });
    }

    /**
     * Called when the game's Activity is destroyed. The instance and its Activity are dropped, so
     * the next getInstance keeps the Activity it is given.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        m_OnEventListener = null;
        m_MainAC = null;
        m_Inst = null;
    }
}
