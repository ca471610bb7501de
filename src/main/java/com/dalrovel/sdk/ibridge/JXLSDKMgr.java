/*
 * Bridges a game to many platform and third-party services, sending every result back either to
 * native methods in the xlsdk library or to a Java IXLSDKCallBack. The first Init call stores the
 * Activity, and Inits then wires listeners on the account, billing, ad, view, video, permission
 * and photo helpers. Each listener forwards its event through a dispatcher that picks the native
 * C* method when m_JavaCallBack is null and the Java callback otherwise. The public static methods
 * forward game requests to those helpers, and most return early until Init has set m_kActivity.
 * The purchase event logs share a tid counter kept in SharedPreferences and the product id held in
 * m_kIapIdTemp.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlAgeView;
import com.dalrovel.sdk.XlAgreeView;
import com.dalrovel.sdk.XlBlockChain;
import com.dalrovel.sdk.XlFirstViewAPI;
import com.dalrovel.sdk.XlFloatWebViewActivity;
import com.dalrovel.sdk.XlFloatWebViewFragment;
import com.dalrovel.sdk.XlFloatingBall;
import com.dalrovel.sdk.XlHttpDownloadAsynTask;
import com.dalrovel.sdk.XlHttpLog;
import com.dalrovel.sdk.XlPermissionCheck;
import com.dalrovel.sdk.XlPhoto;
import com.dalrovel.sdk.XlPlayVideo;
import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.XlWebPayData;
import com.dalrovel.sdk.kotlinUtil;
import com.dalrovel.sdk.push.XlPushMgr;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * All state is static, so there is one bridge per process. The single instance, m_JXLSDKMgr, is
 * created in Inits and is used only to own the network and battery receivers, which are non-static
 * inner classes.
 */
public class JXLSDKMgr {
    private static final String TAG = "JXLSDKMgr";

    /**
     * Set only by the first Init call, and nothing in this class resets it. Later Init calls
     * return at once, and most entry points do nothing while it is null.
     */
    private static Activity m_kActivity = null;
    private static XlAccountAPI m_xlAPI;
    private static FacebookHandler m_FacebookHandler;
    private static TwitterSDK m_Twitter;
    private static LineSDK m_lineSDK;
    private static XlPlayVideo m_PlayVideo;
    private static IAPHandler m_kIAPHandler;
    /**
     * When this is null, events go to the native C* methods and JniInit calls CInit. Each dispatch
     * checks it again, so an Init overload that sets a callback after the first Init still
     * switches later events to Java, even though the rest of Init is skipped.
     */
    private static IXLSDKCallBack m_JavaCallBack;
    private static IXLSDKStartupPermissionCB m_JavaStartupPermissionCB;
    private static JXLSDKMgr m_JXLSDKMgr = null;
    /**
     * OnLoginResult sets this to true. OnLifeCycleResult reads it to skip the one pause
     * notification that follows a login result, then clears it on that pause.
     */
    private static boolean m_bLoginResult = false;
    static TwitterAPI twitterAPI;

    /**
     * Holds the product id from the last EventLog_purchase_checkout. The callpayment,
     * cancelpayment and successpayment logs reuse it, so it stays empty until checkout has been
     * logged once.
     */
    private static String m_kIapIdTemp = "";

    /**
     * The XLSDK_* strings are the event names sent through OtherEventsCB. The native side or the
     * Java callback must match them exactly.
     */
    private static final String XLSDK_EVENT_LOGINCANCEL = "XLSDK_LOGIN_CANCEL";
    private static final String XLSDK_EVENT_LOGOUT = "XLSDK_LOGOUT";
    private static final String XL_SOCIAL_SHARE_SUCC = "XLSDK_SOCIAL_SHARE_SUCC";

    private static final String XL_PLAYVIDEO_START = "XLSDK_PLAYVIDEO_START";
    private static final String XL_PLAYVIDEO_FINISH = "XLSDK_PLAYVIDEO_FINISH";

    private static final String XL_FB_SHARE_SUCC = "XLSDK_FB_SHARE_SUCC";
    private static final String XL_TWITTER_SHARE_SUCC = "XLSDK_TWITTER_SHARE_SUCC";

    public static final String XL_EVENT_AIHELP_OPEN = "XLSDK_AIHELP_OPEN";
    public static final String XL_EVENT_AIHELP_CLOSE = "XLSDK_AIHELP_CLOSE";

    private static final String XL_LANG_TRANS = "XLSDK_LANG_TRANS";
    private static final String XL_EVENT_KYC = "XLSDK_KYC";

    private static final String XL_PERMISSION_STARTUP = "XLSDK_PERMISSION_STARTUP";
    private static final String XL_PERMISSION_REQUEST = "XLSDK_PERMISSION_REQUEST";

    private static final String XL_EVENT_WALLET_CONNECT = "XLSDK_WALLET_CONNECT";
    private static final String XL_EVENT_WALLET_TRANSFER = "XLSDK_WALLET_TRANSFER";

    private static final String XL_ASSETPACK_PREPARED = "XLSDK_ASSETPACK_PREPARED";
    private static final String XL_ASSETPACK_COMPLETED = "XLSDK_ASSETPACK_COMPLETED";

    private static final String XL_EVENT_RECAPTCHA = "XLSDK_RECAPTCHA";
    /**
     * Baseline for the "during" value in EventLog_patch_end. Inits sets it and
     * EventLog_patch_start resets it, so a patch_end with no patch_start measures from Init.
     */
    private static long m_nPatchTimestamp = 0;

    /**
     * The last level read by CPhoneStateListener. NetworkStateReceiver reports it for network
     * types 2 to 5, and it stays 0 until the first signal update.
     */
    int m_nMobileSignalStrength = 0;
    CPhoneStateListener m_PhoneStateListener;
    NetworkStateReceiver m_NetTypeReceiver;

    /**
     * Null means the battery receiver is not registered. registerBatteryReceiver uses this to make
     * register and unregister calls safe to repeat.
     */
    BatteryStateReceiver m_BatteryStateReceiver = null;

    public JXLSDKMgr() {
        Log.i(TAG, "JXLSDKMgr created");
    }

    /**
     * Listens for signal-strength changes and reports them only while XlUtil.GetNetworkType
     * returns -1 or 2 to 5. Wi-Fi (type 1) is reported by NetworkStateReceiver instead.
     */
    private class CPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int nNetwkType = XlUtil.GetNetworkType(m_kActivity);
            if( nNetwkType == -1 || nNetwkType == 2 ||
                    nNetwkType == 3 || nNetwkType == 4 ||
                    nNetwkType == 5) {
                try {
                    // getDeclaredMethod looks only at methods declared on the runtime class
                    // itself. If the lookup or the call throws, the error is logged and
                    // m_nMobileSignalStrength keeps its previous value.
                    Method method = signalStrength.getClass().getDeclaredMethod("getLevel");
                    m_nMobileSignalStrength = (int)method.invoke(signalStrength);
                }
                catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // This report is sent even when the reflective read failed, so the receiver gets
                // the last cached level, or 0 if no read has ever worked.
                getNetworkState(nNetwkType, m_nMobileSignalStrength);
            }
        };
    }

    /**
     * Registered for connectivity and RSSI broadcasts by onRegisterNetworkReceiver. Each broadcast
     * re-reads the current network type and reports a signal level that fits it.
     */
    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            int nNetwkType = XlUtil.GetNetworkType(m_kActivity);
            // Type 1 gets a fresh Wi-Fi level. Types 2 to 5 reuse the cached level from
            // CPhoneStateListener. Any other type, for example -1 or 0, is reported with strength
            // 0.
            switch(nNetwkType){
                case 1: //Wifi
                    getNetworkState(nNetwkType, XlUtil.GetWifiSignalLevel(m_kActivity));
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    getNetworkState(nNetwkType, m_nMobileSignalStrength);
                    break;
                default:
                    getNetworkState(nNetwkType, 0);
                    break;
            }
        }
    };

    /**
     * The central dispatcher for string-named events. Most listeners in Inits route through here,
     * so adding a native-or-Java choice for a new event means calling this method rather than a C*
     * method directly.
     */
    public static void OtherEventsCB(String eventName, String jStrValue) {
        if(m_JavaCallBack == null)
            COtherEvents(eventName, jStrValue);
        else
            m_JavaCallBack.OtherEventsCB(eventName, jStrValue);
    }

    /**
     * Shared by both network listeners. It picks the native CNetworkStateCB or the Java
     * NetworkStateCB on each call.
     */
    public static void getNetworkState(int nNetType, int nSignalStrength) {
        if(m_JavaCallBack == null)
            CNetworkStateCB(nNetType, nSignalStrength);
        else
            m_JavaCallBack.NetworkStateCB(nNetType, nSignalStrength);
    }

    /**
     * Called on the UI thread through SetNetworkStateListener. The null check makes repeated
     * enables register the broadcast receiver only once, but the kotlinUtil registration below
     * runs on every enable.
     */
    private void onRegisterNetworkReceiver() {
        if(m_kActivity == null) return;
        if(m_NetTypeReceiver == null) {
            m_NetTypeReceiver = new NetworkStateReceiver();
            IntentFilter filter=new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            m_kActivity.registerReceiver(m_NetTypeReceiver, filter);
        }
        kotlinUtil.Companion.onRegisterNetworkReceiver(m_kActivity);
    }

    private void onUnregisterNetworkReceiver() {
        if(m_kActivity == null) return;
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Clearing the field after unregistering lets repeated disables, and the disable in
        // onDestroy, pass without error.
        if(m_NetTypeReceiver != null) {
            m_kActivity.unregisterReceiver(m_NetTypeReceiver);
            m_NetTypeReceiver = null;
        }
        kotlinUtil.Companion.onUnregisterNetworkReceiver(m_kActivity);
    }

    private void getBatteryState(int nBatteryState, float fPercent) {
        if(m_JavaCallBack == null)
            CBatteryStateCB(nBatteryState, fPercent);
        else
            m_JavaCallBack.BatteryStateCB(nBatteryState, fPercent);
    }

    /**
     * Turns an ACTION_BATTERY_CHANGED intent into a state code and a charge fraction, then reports
     * both through getBatteryState.
     */
    private class BatteryStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int nLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int nScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float fPercent = -1;
            // The charge fraction is level divided by scale. For example, level 45 and scale 100
            // give 0.45. When both extras are missing, each defaults to -1, so the result is 1.0.
            // Only a scale of exactly 0 leaves the -1 placeholder.
            if(nScale != 0) {
                fPercent = (float)nLevel/(float)nScale;
            }
            int nStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int nRetStatus = 0;
            // Maps the status: charging and not charging both give 2, discharging gives 1, full
            // gives 3, and unknown or any other value gives 0.
            switch (nStatus) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    nRetStatus = 2;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    nRetStatus = 1;
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    nRetStatus = 2;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    nRetStatus = 3;
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                default:
                    nRetStatus = 0;
                    break;
            }

            int nPlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Any plug type overrides the status mapping with 2. For example, a full battery on AC
            // starts as 3 and is reported as 2. An unplugged value (0) or a missing value (-1)
            // leaves the status unchanged.
            switch (nPlug) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                case BatteryManager.BATTERY_PLUGGED_USB:
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    nRetStatus = 2;
                    break;
            }

            Log.d(TAG, String.format("plugType: %d batteryStat: %d status: %d batteryPct: %f", nPlug, nStatus, nRetStatus, fPercent));
            getBatteryState(nRetStatus, fPercent);
        }
    }

    /**
     * Registers or unregisters the battery receiver, depending on the flag. Each direction does
     * nothing when the receiver is already in the requested state, and nothing happens before
     * Init.
     */
    public void registerBatteryReceiver(boolean _bRegister) {
        if(m_kActivity == null) return;
        if(_bRegister) {
            if(m_BatteryStateReceiver == null) {
                m_BatteryStateReceiver = new BatteryStateReceiver();
                m_kActivity.registerReceiver(m_BatteryStateReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } else {
            if(m_BatteryStateReceiver != null) {
                m_kActivity.unregisterReceiver(m_BatteryStateReceiver);
                m_BatteryStateReceiver = null;
            }
        }
    }

    //for xldebug
    private static void xlDebugLog(Activity kCurActivity, String _kLog) {
        if(kCurActivity == null) return;

        XlHttpLog.Init(kCurActivity, XlUtil.GetStringResourceByName(kCurActivity, "xllog_url"));

        android.app.ActivityManager activityManager = (android.app.ActivityManager)kCurActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Dividing by 1048576 turns bytes into whole MiB, rounding down. For example, 3221225472
        // available bytes are logged as "3072".
        long nRemain = memoryInfo.availMem / 1048576L;
        long nTotal = 0;
        String sTotalMemory = "Only support SDK >= 16";
        // MemoryInfo.totalMem exists only from API 16. On older devices the totalMem field carries
        // the explanatory text instead of a number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nTotal = memoryInfo.totalMem / 1048576L;
            sTotalMemory = String.valueOf(nTotal);
        }

        Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(debugMemoryInfo);
        // getTotalPss reports kilobytes, so dividing by 1024 gives whole megabytes. For example, a
        // PSS of 204800 is logged as 200.
        int nUsedM = debugMemoryInfo.getTotalPss() / 1024;

        // The threshold and lowMemory come from the same ActivityManager snapshot as availMem, so
        // the logged values are consistent with each other.
        long nLow             = memoryInfo.threshold / 1048576L;
        boolean bLow          = memoryInfo.lowMemory;

        //Log message
        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("log", _kLog);
            jlogdata.put("totalMem"         , sTotalMemory);
            jlogdata.put("remainMem"              , "" + nRemain);
            jlogdata.put("usedMem"              , "" + nUsedM);
            jlogdata.put("threshold"              , "" + nLow);
            jlogdata.put("islowMem"              , "" + bLow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        XlHttpLog.OnEventLog(-1, jlogdata);
    }

    /**
     * Optional extra listener for startup permission results. It receives the text after the first
     * ':' in the permission event parameter, the same value that is also sent as
     * XLSDK_PERMISSION_STARTUP.
     */
    public interface IXLSDKStartupPermissionCB {
        void StartupPermissionCB(String permission);
    }

    /**
     * The Java alternative to the native C* callbacks, with one method per native callback plus
     * OtherEventsCB for named events. Set it through an Init overload to run in Java callback
     * mode.
     */
    public interface IXLSDKCallBack {
        void NotifyResumeCB();
        void NotifyPauseCB();
        void GetLoginDataCB(String kUserID, String kRespData);
        void FirstViewFinishCB(String kResult, int nCode);
        void IAPPurchaseSuccessCB(String productId, String payload);
        void IAPPurchaseFailCB(String payload);
        void IAPConsumeSuccessCB(String payload);
        void IAPConsumeFailCB(String payload);
        void FloatBallHideCB();
        void AgeViewQuotaCB(String kAge, String kDataID);
        void AgreeViewOKCB();
        void OnKeyUpCB(int nGamepadID, int nKeyCode, String jStrValue);
        void OnKeyDownCB(int nGamepadID, int nKeyCode, String jStrValue);
        void OnMotionEventCB(int nGamepadID, float fHatX, float fHatY, float fLX, float fLY);
        void OtherEventsCB(String eventName, String jValue);
        void FBLoginedCB();
        void FBLogoutCB();
        void FBInviteDataCB(String kInviteData);
        void StorageCloudCB(int action, int fileid, byte[] data, int size);
        void NetworkStateCB(int nNetType, int nSignalStrength);
        void BatteryStateCB(int nBatteryState, float fPercent);
    }

    /**
     * Stores the startup-permission listener before delegating. The listener is replaced even when
     * the SDK was already initialised and the inner Init returns early.
     */
    public static void Init(Activity kCurActivity, IXLSDKStartupPermissionCB kCB ) {
        m_JavaStartupPermissionCB = kCB;
        Init(kCurActivity);
    }

    /**
     * Stores the Java callback first, so that Inits, and JniInit at its end, see Java mode on the
     * first initialisation.
     */
    public static void Init(Activity kCurActivity, IXLSDKCallBack kCB ) {
        m_JavaCallBack = kCB;
        Init(kCurActivity);
    }

    /**
     * Only the first call initialises anything. The parent view for SDK web content defaults to
     * the Activity's android.R.id.content root.
     */
    public static void Init(Activity kCurActivity)
    {
        if(m_kActivity != null) return;
        m_kActivity = kCurActivity;
        XlAccountAPI.m_ParentView = m_kActivity.findViewById(android.R.id.content);
        Inits();
    }

    public static void Init(Activity kCurActivity, ViewGroup kInAppWebViewContainerAndLoadingView, IXLSDKCallBack kCB) {
        m_JavaCallBack = kCB;
        Init(kCurActivity, kInAppWebViewContainerAndLoadingView);
    }

    /**
     * Same as the single-argument Init, but the caller supplies the ViewGroup that hosts the
     * in-app web view and the loading view.
     */
    public static void Init(Activity kCurActivity, ViewGroup kInAppWebViewContainerAndLoadingView)
    {
        if(m_kActivity != null) return;
        m_kActivity = kCurActivity;
        XlAccountAPI.m_ParentView = kInAppWebViewContainerAndLoadingView;
        Inits();
    }

    /**
     * Loads libxlsdk, which provides the native C* methods. A load failure is only logged, and
     * initialisation continues.
     */
    public static void LoadXLSDKLibrary() {
        Log.i(TAG, "LoadXLSDKLibrary");
        try {
            System.loadLibrary("xlsdk");
        }
        catch(Exception | UnsatisfiedLinkError e) {
            Log.i(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * The order matters. The native library is loaded first, the listeners are attached next, and
     * JniInit runs last, so the native side starts only after every event source is wired. Helpers
     * that need Play services, such as billing, ads and Firebase, are created only when Play
     * services are present, so m_kIAPHandler can stay null.
     */
    private static void Inits() {
        LoadXLSDKLibrary();

        m_JXLSDKMgr = new JXLSDKMgr();
        Log.i(TAG, "XLSDK Init Start");
        XlUtil.setActivity(m_kActivity);
        m_xlAPI = new XlAccountAPI(m_kActivity);
        m_xlAPI.setOnLoginProcessListener(new XlAccountAPI.OnLoginProcessListener() {
            @Override
            public void onCompleted(int nResErrorCode) {
                OnLoginResult(nResErrorCode);
            }
        });
        m_xlAPI.setOnRegisterProcessListener(new XlAccountAPI.OnRegisterProcessListener() {
            @Override
            public void onCompleted(String kAccountName) {
                OnFirstRegisterResult(kAccountName);
            }
        });
        m_xlAPI.setOnLifeCycleListener(new XlAccountAPI.OnLifeCycleListener() {
            @Override
            public void onCompleted(int nResErrorCode) {
                OnLifeCycleResult(nResErrorCode);
            }
        });
        m_xlAPI.setOnEventListener(new XlAccountAPI.OnEventListener() {
            @Override
            public void onEventCall(String kEvent, Object... kParams){
                // Event names come from XlAccountAPI, and kParams hold event-specific values cast
                // by position. A parameter of the wrong type throws ClassCastException inside this
                // listener.
                switch (kEvent) {
                    // kParams[0] is the server's pay-check JSON with status, product_id and
                    // payload. Status "1" or "-2" consumes the purchase. Any other status is
                    // reported as a consume failure with the raw JSON.
                    case "iap_pay_check_result":
                    {
                        try {
                            String _kGooglePayCheckResult = (String)kParams[0];
                            JSONObject _obj = new JSONObject(_kGooglePayCheckResult);
                            String _kStat = _obj.getString("status");
                            if (_kStat.contentEquals("1") || _kStat.contentEquals("-2")) {
                                String _kGooglePID = _obj.getString("product_id");
                                String _kPayload = _obj.getString("payload");
                                Log.i(TAG, String.format("pay_check result:%s consume product: %s payload: %s", _kStat, _kGooglePID, _kPayload));
                                m_kIAPHandler.ConsumeItem(_kGooglePID, _kPayload);

                                // Revenue events go out only for status "1", and only when the
                                // product's details were loaded, which happens after login through
                                // getIAPSkuDetailsList.
                                ProductDetails skuDetails = m_kIAPHandler.getIAPStoreSkuDetails(_kGooglePID);
                                if(skuDetails != null && _kStat.contentEquals("1")) {
                                    // Billing prices are in micros. For example, 1990000 micros
                                    // divided by 1000000 gives 1.99 in the product's currency
                                    // code.
                                    float fPrice = ((float)m_kIAPHandler.getPriceAmountMicros(skuDetails))/1000000;
                                    String _kCurrencyCode = m_kIAPHandler.getPriceCurrencyCode(skuDetails);
                                    AppsFlyer.AppsFlyerEventPayment(fPrice, _kGooglePID, _kCurrencyCode);
                                    JFBAppEvent.FBEventPurchased(fPrice, _kGooglePID, _kCurrencyCode);
                                    Firebase.EventPayment(fPrice, _kGooglePID, _kCurrencyCode);

                                    JSONObject jlogdata = new JSONObject();
                                    try {
                                        // Uses GetTid without incrementing it, so event 905
                                        // carries the same tid as the showlist event that opened
                                        // this purchase flow.
                                        jlogdata.put("tid", GetTid());
                                        jlogdata.put("productid", _kGooglePID);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    XlHttpLog.OnEventLog(905, jlogdata);
                                }
                            } else {
                                if(m_JavaCallBack == null)
                                    CIAPConsumeFail("IAP pay_check fail: " + _kGooglePayCheckResult);
                                else
                                    m_JavaCallBack.IAPConsumeFailCB("IAP pay_check fail: " + _kGooglePayCheckResult);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                        break;
                    case XlAccountAPI.EVENTCALL_LOGOUT_FINISH:
                        OtherEventsCB(XLSDK_EVENT_LOGOUT, "");
                        break;
                    // Builds a label such as "xplus_a_b" from the String parameters, in order,
                    // skipping non-strings. The label is only logged.
                    case XlAccountAPI.EVENTCALL_XPAY_GAEVENT:
                    {
                        StringBuilder builder = new StringBuilder();
                        builder.append("xplus");
                        for (Object param : kParams)
                            if (param instanceof String)
                                builder.append("_").append(param);

                        Log.i(TAG, "xpay_ga_event: " + builder.toString());
                    }
                        break;
                    // kParams[0] is the receipt text. The order key and product id come from the
                    // XlWebPayData singleton, which must still hold this order's data when the
                    // event arrives.
                    case XlAccountAPI.EVENTCALL_WEBPAY_SUCCESS:
                    {
                        EventLog_purchase_successpayment();
                        String _kTXReceiptValue = (String)kParams[0];
                        String _kOrderKey = XlWebPayData.getInst().m_xlPayload;
                        String _kProductId = XlWebPayData.getInst().m_xlProductId;

                        if(m_JavaCallBack == null)
                            CIAPPurchaseSuccess(_kTXReceiptValue, _kOrderKey);
                        else
                            m_JavaCallBack.IAPPurchaseSuccessCB(_kTXReceiptValue, _kOrderKey);

                        // In pay-check mode 1, the web order is finished right away.
                        // Web_OrderFinish then also sends the consume-success callback with the
                        // same order key.
                        if(XlAccountAPI.GetPayCheckMode() == 1) {
                            Web_OrderFinish(_kProductId, _kOrderKey);
                        }
                    }
                        break;
                    // Runs on the UI thread because it shows a dialog. The errmsg key is read
                    // before the fail callback, so a payload without errmsg throws first, and
                    // neither the callback nor the dialog happens.
                    case XlAccountAPI.EVENTCALL_WEBPAY_FAIL:
                        m_kActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    EventLog_purchase_cancelpayment();
                                    String _kValue = (String) kParams[0];
                                    JSONObject _obj = new JSONObject(_kValue);
                                    String _kErrMsg = _obj.getString("errmsg");
                                    if(m_JavaCallBack == null)
                                        CIAPPurchaseFail(_kValue);
                                    else
                                        m_JavaCallBack.IAPPurchaseFailCB(_kValue);

                                    XlUtil.GetDialog(m_kActivity, "IAP Info", _kErrMsg)
                                            .setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .show();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case "webpay_check_receipt":
                        m_kActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, (String)kParams[0]);
                            }
                        });
                        break;
                    // Clears the login flag before telling the game, so a new login attempt is
                    // possible.
                    case XlAccountAPI.EVENTCALL_LOGIN_CANCEL:
                        XlAccountAPI.setIsLogin(false);
                        OtherEventsCB(XLSDK_EVENT_LOGINCANCEL, "");
                        break;
                    case XlAccountAPI.EVENTCALL_SOCIAL_SHARE:
                        OtherEventsCB(XL_SOCIAL_SHARE_SUCC, "");
                        break;
                    case XlAccountAPI.EVENTCALL_FIRSTVIEW_FINISH:
                    {
                        // kParams[0] must be a String and kParams[1] an Integer, which is unboxed
                        // to the code passed to the game.
                        String kResult = (String)kParams[0];
                        int nCode = (Integer)kParams[1];
                        if(m_JavaCallBack == null)
                            CFirstViewFinish(kResult, nCode);
                        else
                            m_JavaCallBack.FirstViewFinishCB(kResult, nCode);
                    }
                        break;
                    // The events from here to the end of the switch each forward their first
                    // parameter unchanged under the matching XLSDK_* name.
                    case XlAccountAPI.EVENTCALL_ASSETPACK_PREPARED:
                        OtherEventsCB(XL_ASSETPACK_PREPARED, (String)kParams[0]);
                        break;
                    case XlAccountAPI.EVENTCALL_ASSETPACK_COMPLETED:
                        OtherEventsCB(XL_ASSETPACK_COMPLETED, (String)kParams[0]);
                        break;
                    case XlAccountAPI.EVENTCALL_TWITTER_SHARE_SUCC:
                        OtherEventsCB(XL_TWITTER_SHARE_SUCC, (String)kParams[0]);
                        break;
                    case XlAccountAPI.EVENTCALL_LANG_TRANSLATE:
                        OtherEventsCB(XL_LANG_TRANS, (String)kParams[0]);
                        break;
                    case XlAccountAPI.EVENTCALL_RECAPTCHA:
                        OtherEventsCB(XL_EVENT_RECAPTCHA, (String)kParams[0]);
                        break;
                    case XlAccountAPI.EVENTCALL_WALLET_CONNECT:
                        OtherEventsCB(XL_EVENT_WALLET_CONNECT, (String)kParams[0]);
                        break;
                    case XlAccountAPI.EVENTCALL_WALLET_TRANSFER:
                        OtherEventsCB(XL_EVENT_WALLET_TRANSFER, (String)kParams[0]);
                        break;
                }
            }
        });

        //初始化log
        XlHttpLog.Init(m_kActivity, XlUtil.GetStringResourceByName(m_kActivity, "xllog_url"));

        m_FacebookHandler = FacebookHandler.getInstance(m_kActivity);
        m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener(){
            @Override
            public void onEventCall(String kEvent, Object... kParams){
                // Events from FacebookHandler are compared by content. Login and invite use
                // dedicated callbacks, while share success goes out as a named event carrying
                // kParams[0].
                if(kEvent.contentEquals(FacebookHandler.EVENT_FB_LOGIN)) {
                    if(m_JavaCallBack == null)
                        CGetFBLogined();
                    else
                        m_JavaCallBack.FBLoginedCB();
                }
                else if(kEvent.contentEquals(FacebookHandler.EVENT_FB_INVITE)) {
                    // String parameters are joined with no separator, so "ab" and "c" arrive as
                    // "abc". Non-string parameters are dropped.
                    StringBuilder kBuilder = new StringBuilder();
                    for (Object param : kParams)
                        if (param instanceof String)
                            kBuilder.append(param);

                    String kInviteData = kBuilder.toString();
                    Log.i(TAG, "SendFBInvite=" + kInviteData);
                    if(m_JavaCallBack == null)
                        CGetFBInviteData(kInviteData);
                    else
                        m_JavaCallBack.FBInviteDataCB(kInviteData);
                }
                else if(kEvent.contentEquals(FacebookHandler.EVENT_FB_SHARE_SUCCESS)) {
                    String _kFBID = (String)kParams[0];
                    OtherEventsCB(XL_FB_SHARE_SUCC, _kFBID);
                }
            }
        });

        //AppsFlyer
        AppsFlyer.Init(m_kActivity, XlUtil.GetStringResourceByName(m_kActivity, "appflyer_devkey"));

        //Google
        if(XlUtil.hasGooglePlayServices(m_kActivity)) {

            // A value of 1 for the integer resource xlgoogle_firebase_disable skips Firebase.Init.
            // The storage listener below is still attached either way.
            if(XlUtil.GetIntResourceByName(m_kActivity, "xlgoogle_firebase_disable") == 1)
                Log.i(TAG, "Google firebase disable");
            else
                Firebase.Init(m_kActivity);

            Firebase.setOnEventListener(new Firebase.OnEventListener() {
                @Override
                public void onEventCall(int eventid, int filedid, byte[] data, int size) {
                        if(m_JavaCallBack == null)
                            CStorageCloudCB(eventid, filedid, data, size);
                        else
                            m_JavaCallBack.StorageCloudCB(eventid, filedid, data, size);
                }
            });
            Firebase.SetCrashLog("isEmulator", XlUtil.getEmulator());

            //IAP
            m_kIAPHandler = new IAPHandler(m_kActivity, IAPHandler.IAP_TYPE_IAP);
            m_kIAPHandler.setOnEventListener(new IAPHandler.OnEventListener() {
                @Override
                public void onEventCall(int nIAPType, int nEventCode, String ...params){
                    // Only IAP_TYPE_IAP events are handled. params carry strings whose meaning
                    // depends on the event code: an error text for failures, and product id then
                    // payload for success.
                    switch(nIAPType) {
                        case IAPHandler.IAP_TYPE_IAP:
                        {
                            switch (nEventCode) {
                                case IAPHandler.IAP_PURCHASE_FAIL:
                                {
                                    // Error text containing "-1005" is treated as a user cancel:
                                    // it is logged as a cancelled payment and no dialog is shown.
                                    // Text containing "-1002" gets the x_google_iap_1002_msg
                                    // string appended when that resource exists.
                                    m_kActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        if(params[0].contains("-1005")) { //User cancel
                                            EventLog_purchase_cancelpayment();
                                        } else {
                                            String _kMsg = params[0];
                                            if(params[0].contains("-1002")) {
                                                String _text = "";
                                                int _nStrID = XlUtil.GetResourceIdByName(m_kActivity, "string", "x_google_iap_1002_msg");
                                                if(_nStrID != 0) {
                                                    _text = m_kActivity.getResources().getString(_nStrID);
                                                }
                                                _kMsg += ("\n\n" + _text);
                                            }

                                            XlUtil.GetDialog(m_kActivity, "IAP Info", _kMsg)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    })
                                                    .show();
                                        }
                                        }
                                    });


                                    // The fail callback runs on the listener's thread for every
                                    // failure, including cancels. It may reach the game before the
                                    // UI-thread dialog above appears.
                                    if(m_JavaCallBack == null)
                                        CIAPPurchaseFail(params[0]);
                                    else
                                        m_JavaCallBack.IAPPurchaseFailCB(params[0]);
                                }
                                    break;
                                case IAPHandler.IAP_PURCHASE_SUCCESS:
                                {
                                    EventLog_purchase_successpayment();
                                    String _kGooglePID = params[0];
                                    String _kPayload = params[1];
                                    // In pay-check mode 1, the game gets an empty product id, and
                                    // the purchase goes to the server check. Its result returns as
                                    // iap_pay_check_result, and the consume happens there. In any
                                    // other mode the game gets the product id and must call
                                    // IAP_OrderFinish itself.
                                    if(XlAccountAPI.GetPayCheckMode() == 1) {
                                        if (m_JavaCallBack == null)
                                            CIAPPurchaseSuccess("", _kPayload);
                                        else
                                            m_JavaCallBack.IAPPurchaseSuccessCB("", _kPayload);

                                        m_xlAPI.OnIAPPayCheck(_kGooglePID, _kPayload);
                                    }
                                    else {
                                        if (m_JavaCallBack == null)
                                            CIAPPurchaseSuccess(_kGooglePID, _kPayload);
                                        else
                                            m_JavaCallBack.IAPPurchaseSuccessCB(_kGooglePID, _kPayload);
                                    }
                                }
                                    break;
                                case IAPHandler.IAP_CONSUME_FAIL:
                                    if(m_JavaCallBack == null)
                                        CIAPConsumeFail(params[0]);
                                    else
                                        m_JavaCallBack.IAPConsumeFailCB(params[0]);
                                    break;
                                case IAPHandler.IAP_CONSUME_SUCCESS:
                                    if(m_JavaCallBack == null)
                                        CIAPConsumeSuccess(params[0]);
                                    else
                                        m_JavaCallBack.IAPConsumeSuccessCB(params[0]);
                                    break;
                            }
                        }
                            break;
                    }
                }
            });

            //Admob
            if(XlUtil.GetIntResourceByName(m_kActivity, "xlgoogle_ads_disable") == 1)
                Log.i(TAG, "google admob disable");
            else {
                AdMob.Init(m_kActivity, new AdMob.IAdMobEvent() {
                    public void onEvent(String kEventName, String... params) {
                        // Ad events carry their own event names and are forwarded as they are,
                        // with only the first parameter.
                        OtherEventsCB(kEventName, params[0]);
                    }
                });
            }
        }

        //FloatingBall
        XlFloatingBall.getInstance(m_kActivity).setOnEventListener(new XlFloatingBall.OnEventListener(){
            @Override
            public void onEventCall(int nEvent, String... kValue) {
                switch(nEvent) {
                    case XlFloatingBall.FLOATBALL_EVENT_HIDE:
                        if(m_JavaCallBack == null)
                            CFloatBallHideCallBack();
                        else
                            m_JavaCallBack.FloatBallHideCB();
                        break;
                }
            }
        });

        // Sets the patch-timing baseline at Init, so EventLog_patch_end has a start point even
        // when patch_start was never called.
        m_nPatchTimestamp = XlUtil.getTimeStampLong();

        //Age view call back
        XlAgeView.getInstance(m_kActivity).setOnEventListener(new XlAgeView.OnEventListener(){
            @Override
            public void onEventCall(int nEvent, String... kValue) {
                switch(nEvent) {
                    case XlAgeView.AGEVIEW_EVENT_GETQUOTA:
                        // kValue[0] and kValue[1] are passed on as age and data id. The event must
                        // carry at least two values.
                        if(m_JavaCallBack == null)
                            CAgeViewQuotaCB(kValue[0] ,kValue[1]);
                        else
                            m_JavaCallBack.AgeViewQuotaCB(kValue[0], kValue[1]);
                        break;
                }
            }
        });

        //Agree view call back
        XlAgreeView.getInstance(m_kActivity).setOnEventListener(new XlAgreeView.OnEventListener(){
            @Override
            public void onEventCall(int nEvent, String... kValue) {
                switch(nEvent) {
                    case XlAgreeView.AGREEVIEW_EVENT_CLICK_OK:
                        if(m_JavaCallBack == null)
                            CAgreeViewOKCB();
                        else
                            m_JavaCallBack.AgreeViewOKCB();
                        break;
                }
            }
        });

        m_PlayVideo = XlPlayVideo.getInstance(m_kActivity);
        m_PlayVideo.setOnEventListener(new XlPlayVideo.OnEventListener() {
            @Override
            public void onEventCall(String eventName, String... params){
                switch (eventName) {
                    case XlPlayVideo.VIDEO_EVENT_START:
                        OtherEventsCB(XL_PLAYVIDEO_START, "");
                        break;
                    case XlPlayVideo.VIDEO_EVENT_FINISH:
                        OtherEventsCB(XL_PLAYVIDEO_FINISH, "");
                        break;
                }
            }
        });

        XlPushMgr.init(m_kActivity);

        //AudienceNetwork
        if(XlUtil.GetIntResourceByName(m_kActivity, "xlgoogle_ads_disable") == 1)
            Log.i(TAG, "AudienceNetwork(facebook.ads) disable");
        else
        {
            AudienceNetworkSDK.Init(m_kActivity, new AudienceNetworkSDK.IAudienceNetworkEvent() {
                public void onEvent(String kEventName, String... params)
                {
                    OtherEventsCB(kEventName, params[0]);
                }
            });
        }

        //Permission check
        XlPermissionCheck.getInstance(m_kActivity).setOnEventListener(new XlPermissionCheck.OnEventListener() {
            @Override
            public void onEventCall(int eventid, String... params){
                // params[0] is split on ':'. A startup event needs at least one colon, because
                // index 1 is the text after the first one, so "x:y" gives "y". A request event
                // forwards the whole unsplit string.
                String[] kPermissions = params[0].split(":");
                switch(eventid) {
                    case XlPermissionCheck.PERMISSION_REQUEST:
                    OtherEventsCB(XL_PERMISSION_REQUEST, params[0]);
                    break;
                    case XlPermissionCheck.PERMISSION_STARTUP:
                        if(m_JavaStartupPermissionCB != null) {
                            m_JavaStartupPermissionCB.StartupPermissionCB(kPermissions[1]);
                        }
                        OtherEventsCB(XL_PERMISSION_STARTUP, kPermissions[1]);
                        break;
                }
            }
        });

        //AI Help
        AIHelp.getInstance(m_kActivity).Init();

        //Photo
        XlPhoto.getInstance(m_kActivity).setOnEventListener(new XlPhoto.OnEventListener() {
            @Override
            public void onEventCall(String eventName, String... params) {
                OtherEventsCB(eventName, params[0]);
            }
        });

        // The integer resource xldisplaycutout set to 1 keeps the default layout. If it is missing
        // (id 0) or has any other value, the display cutout area is avoided.
        int nResIdAvoid = XlUtil.GetResourceIdByName(m_kActivity, "integer", "xldisplaycutout");
        int nAvoidDisplayCutout = 0;
        if(nResIdAvoid != 0)
            nAvoidDisplayCutout = m_kActivity.getResources().getInteger(nResIdAvoid);
        if(nAvoidDisplayCutout != 1) {
            XlUtil.AvoidDisplayCutoutArea(m_kActivity);
        }

        //xlrecaptcha init
        RecaptchaMgr.getInstance(m_kActivity).Init();
        RecaptchaMgr.getInstance(m_kActivity).setOnEventListener(new RecaptchaMgr.OnEventListener() {
            @Override
            public void onEventCall(String eventName, String... params) {
                OtherEventsCB(eventName, params[0]);
            }
        });

        // Play Games Services start only when the integer resource xlgoogle_pgs_enable equals 1.
        // Otherwise the sign-in entry points reach a manager that Init never initialised.
        if(XlUtil.GetIntResourceByName(m_kActivity, "xlgoogle_pgs_enable") == 1) {
            //Google playgames services
            PlayGamesServicesMgr.getInstance(m_kActivity).Init();
        } else {
            Log.i(TAG, "GooglePlay Game Services disable");
        }

        //Twitter
        twitterAPI = TwitterAPI.getInstance(m_kActivity);

        Log.i(TAG, "XLSDK Init End");
        // Chooses native or Java callback mode after all listeners exist. CInit receives the
        // device id only in native mode.
        JniInit();

        // Turns on StrictMode for the thread that ran Init when the integer resource xlstrictmode
        // equals 1.
        if(XlUtil.GetIntResourceByName(m_kActivity, "xlstrictmode") == 1) {
            startStrictMode();
        }
    }

    /**
     * detectAll already covers disk reads and writes. penaltyLog only logs violations and does not
     * crash, and the policy applies only to the calling thread.
     */
    static void startStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectAll()
                .penaltyLog()
                .build());
        Log.i(TAG, "startStrictMode");
    }

    /**
     * Must be called after Init, because m_kActivity is used directly. The string resource
     * google_ads_native chooses the ad type: "1" shows a native ad, any other number a rewarded
     * video. A missing resource also gives a rewarded video. A non-numeric value is logged, and no
     * ad is shown.
     */
    public static void ShowRewardAd(final String _kADUnitID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int _nAdType = 0;
                int _nStrID = XlUtil.GetResourceIdByName(m_kActivity, "string", "google_ads_native");
                if(_nStrID != 0) {
                    try {
                        String _kAdType = m_kActivity.getResources().getString(_nStrID);
                        _nAdType = Integer.parseInt(_kAdType);
                        if (_nAdType == 1) //0: Rewarded Video Ad; 1: Native Ad
                            AdMob.showNativeAd(_kADUnitID);
                        else
                            AdMob.showRewardedVideoAd(_kADUnitID);
                    } catch (NumberFormatException e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
                else
                    AdMob.showRewardedVideoAd(_kADUnitID);
            }
        });
    }

    /**
     * Each Show*Ad method from here to ShowFBInterstitialAd posts to the UI thread, because the ad
     * classes create views. Each needs Init to have run first.
     */
    public static void ShowBannerAd(final String _kADUnitID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMob.showBannerAd(_kADUnitID);
            }
        });
    }

    public static void ShowInterstitialAd(final String _kADUnitID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMob.showInterstitialAd(_kADUnitID);
            }
        });
    }

    public static void ShowNativelAd(final String _kADUnitID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMob.showNativeAd(_kADUnitID);
            }
        });
    }

    public static void ShowFBRewardAd(final String _kPlacementID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudienceNetworkSDK.showRewardedAd(_kPlacementID);
            }
        });
    }

    public static void ShowFBBannerAd(final String _kPlacementID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudienceNetworkSDK.showBannerAd(_kPlacementID);
            }
        });
    }

    public static void ShowFBInterstitialAd(final String _kPlacementID) {
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AudienceNetworkSDK.showInterstitialAd(_kPlacementID);
            }
        });
    }

    public static String GetDeviceLanguage(int nType) {
        return XlUtil.getDeviceLanguage(nType);
    }

    public static void SetLanguage(String lang) {
        if(m_kActivity == null) return;
        XlUtil.setLanguage(m_kActivity, lang);
    }

    public static String getUrlScheme() {
        return XlAccountAPI.m_kURLSchemeTemp;
    }

    public static String getDeviceID() {
        return XlUtil.getDeviceID(m_kActivity);
    }

    public static String getChannel() {
        return XlAccountAPI.GetChannel();
    }

    /**
     * Does nothing before Init. When the string resource xltrans_key exists, GoogleTranslateAPI is
     * used; otherwise the account API's own TranslateAPI handles the text.
     */
    public static void LanguageTranslate(String text, String targetLanguage) {
        if(m_kActivity == null || m_xlAPI == null) return;
        Log.i(TAG, String.format("LanguageTranslate: %s lang: %s", text, targetLanguage));
        int _nStrID = XlUtil.GetResourceIdByName(m_kActivity, "string", "xltrans_key");
        if(_nStrID == 0) {
            m_xlAPI.TranslateAPI(text, targetLanguage);
        } else {
            m_xlAPI.GoogleTranslateAPI(text, targetLanguage);
        }
    }

    //Activity
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(m_kActivity == null) return;

        String _kOut = "null";
        if(data != null && data.getExtras() != null)
            _kOut = data.getExtras().toString();

        Log.i(TAG, String.format("onActivityResult! requestCode: %d resultCode: %d intent: %s", requestCode, resultCode, _kOut));

        if (m_xlAPI != null) {
            XlAccountAPI.onActivityResult(requestCode, resultCode, data);
        }
        if (m_FacebookHandler != null) {
            m_FacebookHandler.onActivityResult(requestCode, resultCode, data);
        }
        if(m_Twitter != null) {
            m_Twitter.onActivityResult(requestCode, resultCode, data);
        }
        if (XlFloatWebViewFragment.getInstance() != null)
            XlFloatWebViewFragment.getInstance().onActivityResult(requestCode, resultCode, data);

        if(XSollaSDK.IsInit()) {
            XSollaSDK.onActivityResult(requestCode, resultCode, data);
        }

        KYCAppActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the result of the activity started by GetQueryData type 998 with request code 11253,
     * and ignores all other codes. A cancel, a null intent, null extras or an unrecognised result
     * code sends nothing. An OK result sends XLSDK_KYC with the "data" extra when status is 1, and
     * with "" otherwise.
     */
    public static void KYCAppActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode != 11253) {
            Log.i(TAG, "KYC app RequestCode error: " + requestCode);
            return;
        }

        if(resultCode == Activity.RESULT_CANCELED) {
            Log.i(TAG, "KYC app User cancel!");
            return;
        }

        if (data == null) {
            Log.i(TAG, "KYC app return intent data is null");
            return;
        }

        String _kKYC_Data ;
        if(resultCode == Activity.RESULT_OK) {
            Bundle intentData = data.getExtras();
            if(intentData != null) {
                Log.i(TAG, "KYC app return. data: " + data.getExtras().toString());
                for (String key : intentData.keySet()) {
                    Log.i(TAG, "bundle key:" + key  + " value:" + intentData.getString(key));
                }

                int _nStatus = intentData.getInt("status");
                if(_nStatus == 1) {
                    Log.i(TAG, "KYC app success.");
                    _kKYC_Data = intentData.getString("data");
                    OtherEventsCB(XL_EVENT_KYC, _kKYC_Data);
                } else {
                    Log.i(TAG, "KYC app fail.");
                    OtherEventsCB(XL_EVENT_KYC, "");
                }
            }
        }
    }

    /**
     * The host Activity must forward permission results here. They go to the permission checker,
     * the floating web view fragment when present, the photo helper and kotlinUtil, in that order.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(m_kActivity == null) return;
        Log.i(TAG, "onRequestPermissionsResult! requestCode:" + requestCode);
        XlPermissionCheck.getInstance(m_kActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (XlFloatWebViewFragment.getInstance() != null)
            XlFloatWebViewFragment.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(XlPhoto.getInstance(m_kActivity)!= null) {
            XlPhoto.getInstance(m_kActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        kotlinUtil.Companion.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onStart() {
        if(m_kActivity == null) return;
        Log.i(TAG, "onStart");
    }

    public static void onStop() {
        if(m_kActivity == null) return;
        Log.i(TAG, "onStop");
    }

    /**
     * Pauses video playback and AdMob ads together with the host Activity.
     */
    public static void onPause() {
        if(m_kActivity == null) return;
        Log.i(TAG, "onPause");
        if(m_PlayVideo != null)
            m_PlayVideo.Pause();

        AdMob.onPause();
    }

    /**
     * Resumes video and ads. The IAP handler also gets onResume, but only when Play services let
     * it be created.
     */
    public static void onResume() {
        if(m_kActivity == null) return;
        Log.i(TAG, "onResume");
        if(m_kIAPHandler != null) {
            m_kIAPHandler.onResume();
        }

        if(m_PlayVideo != null)
            m_PlayVideo.Resume();

        AdMob.onResume();
    }

    /**
     * Tears down the floating web view, using the fragment or the activity version as
     * XlAccountAPI.m_bIsFragment says. It also stops logging and billing and unregisters both
     * receivers. m_kActivity is not cleared, so a later Init in the same process returns at once.
     */
    public static void onDestroy(Activity kCurActivity) {
        if(kCurActivity == null) return;

        if(XlAccountAPI.m_bIsFragment) XlFloatWebViewFragment.onDestroy(kCurActivity);
        else XlFloatWebViewActivity.onDestroy(kCurActivity);

        XlFirstViewAPI.onDestroy(kCurActivity);

        Log.i(TAG, "onDestroy");
        XlHttpLog.Shutdown();
        if(m_kIAPHandler != null) {
            m_kIAPHandler.onDestroy();
        }

        if(m_JXLSDKMgr != null) {
            m_JXLSDKMgr.onUnregisterNetworkReceiver();
            m_JXLSDKMgr.registerBatteryReceiver(false);
        }

        AdMob.onDestroy();
        RecaptchaMgr.getInstance(kCurActivity).onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        if(m_kActivity == null) return;
        if(m_xlAPI == null) return;

        // Passes a deep-link intent to the account API. The second argument is true for intents
        // that arrive through onNewIntent.
        m_xlAPI.ParsingDeepLink(intent, true);
    }

    //Game Control
    public static void onKeyUp(int nKeyCode, KeyEvent keyEvent) {
        if(m_JavaCallBack == null) {

            COnKeyUpCB(keyEvent.getSource(), nKeyCode, KeyEvent.keyCodeToString(nKeyCode));
        }
        else
            m_JavaCallBack.OnKeyUpCB(keyEvent.getSource(), nKeyCode, KeyEvent.keyCodeToString(nKeyCode));
    }

    public static void onKeyDown (int nKeyCode, KeyEvent keyEvent) {
        if(m_JavaCallBack == null)
            COnKeyDownCB(keyEvent.getSource(), nKeyCode, KeyEvent.keyCodeToString(nKeyCode));
        else
            m_JavaCallBack.OnKeyDownCB(keyEvent.getSource(), nKeyCode, KeyEvent.keyCodeToString(nKeyCode));
    }

    /**
     * The axes are sent in the order AXIS_X, AXIS_Y, AXIS_HAT_X, AXIS_HAT_Y, matching the
     * callback's parameter positions, whatever those parameters are called.
     */
    public static void onGenericMotionEvent (MotionEvent motionEvent) {
        if(m_JavaCallBack == null)
            COnMotionEventCB(motionEvent.getSource(), motionEvent.getAxisValue(MotionEvent.AXIS_X), motionEvent.getAxisValue(MotionEvent.AXIS_Y), motionEvent.getAxisValue(MotionEvent.AXIS_HAT_X), motionEvent.getAxisValue(MotionEvent.AXIS_HAT_Y));
        else
            m_JavaCallBack.OnMotionEventCB(motionEvent.getSource(), motionEvent.getAxisValue(MotionEvent.AXIS_X), motionEvent.getAxisValue(MotionEvent.AXIS_Y), motionEvent.getAxisValue(MotionEvent.AXIS_HAT_X), motionEvent.getAxisValue(MotionEvent.AXIS_HAT_Y));

    }

    /**
     * Only device types 0, 1 and 2 are checked. Any other value returns false.
     */
    public static boolean isHardwareDeviceSupport(int _nDeviceType) {
        if(_nDeviceType == 0) //Keyboard
            return HardwareInput.isHardKeyboard(m_kActivity);
        else if(_nDeviceType == 1) //Mouse
            return HardwareInput.isMouseSupport();
        else if(_nDeviceType == 2) //Game pad.
            return HardwareInput.isGameControllerSupport();

        return false;
    }

    //Call to native
    private static native void CInit(String kDeviceUID);
    private static native void CNotifyResume();
    private static native void CNotifyPause();
    private static native void CGetLoginData(String kUserID, String kRespData);
    private static native void CFirstViewFinish(String kResult, int nCode);
    public static native void COtherEvents(String kCmd, String jStrValue);
    private static native void CIAPPurchaseSuccess(String productId, String payload);
    private static native void CIAPPurchaseFail(String kMessage);
    private static native void CIAPConsumeSuccess(String kGooglePID);
    private static native void CIAPConsumeFail(String kMessage);
    private static native void CFloatBallHideCallBack();
    private static native void CAgeViewQuotaCB(String kAge, String kDataID);
    private static native void CAgreeViewOKCB();
    private static native void CGetFBLogined();
    private static native void CGetFBLogout();
    private static native void CGetFBInviteData(String kInviteData);
    private static native void CStorageCloudCB(int eventID, int filedid, byte[] data, int size);
    private static native void CNetworkStateCB(int nNetworkType, int nLevel);
    private static native void CBatteryStateCB(int status, float level);

    private static native void COnKeyUpCB(int nGamepadID, int nKeyCode, String jStrValue);
    private static native void COnKeyDownCB(int nGamepadID, int nKeyCode, String jStrValue);
    private static native void COnMotionEventCB(int nGamepadID, float fHatX, float fHatY, float fLX, float fLY);

    /**
     * Runs at the end of Inits, once per process, so the callback mode that CInit sees is fixed by
     * whether a Java callback was supplied to the first Init.
     */
    private static void JniInit() {
        if(m_JavaCallBack == null) {
            String kDeviceID = XlUtil.getDeviceID(m_kActivity);
            CInit(kDeviceID);
            Log.i(TAG, "C callback mode");
        } else {
            Log.i(TAG, "Java callback mode");
        }
    }

    /**
     * Resume is always forwarded. A pause is forwarded unless a login result arrived since the
     * last pause. For example, a login completes, the next LC_PAUSE is skipped and clears the
     * flag, and the pause after that is forwarded.
     */
    private static void OnLifeCycleResult(int nCode) {
        switch(nCode) {
            case XlAccountAPI.LC_RESUME: {
                if(m_JavaCallBack == null)
                {
                    CNotifyResume();
                }
                else
                    m_JavaCallBack.NotifyResumeCB();
            }
            break;
            case XlAccountAPI.LC_PAUSE: {
                if(!m_bLoginResult) {
                    if(m_JavaCallBack == null)
                        CNotifyPause();
                    else
                        m_JavaCallBack.NotifyPauseCB();
                }
                m_bLoginResult = false;
            }
            break;
        }
    }

    /**
     * Every login result clears the login flag and arms the pause suppression. Only
     * LOGIN_SUCCEEDED goes on to send login data to the game; other codes stop here.
     */
    private static void OnLoginResult(int nCode) {

        XlAccountAPI.setIsLogin(false);
        m_bLoginResult = true;
        String kRespData = "";
        // The product details list is requested on each successful login. That list is what later
        // lets pay-check results log revenue.
        if(nCode == XlAccountAPI.LOGIN_SUCCEEDED) {
            if(m_kIAPHandler != null) {
                m_kIAPHandler.getIAPSkuDetailsList(XlAccountAPI.m_kIAPSkuList);
            }

            // Extends the account API's result JSON with fcm_token, ishidefastlogin and
            // wemix_clientid. If anything throws, kRespData stays "", but the login callback still
            // fires.
            try {
                JSONObject _jsonData = new JSONObject(XlAccountAPI.GetRetvarJSON());

                _jsonData.put("fcm_token", Firebase.getTokenFromPrefs());

                String _kHideFastLogin = "0";
                // m_quickly 2 forces "1". m_quickly 0 reads the xlhide_fast_login string and uses
                // "1" only when it parses to 1. Any other m_quickly value leaves "0". A
                // non-numeric resource throws inside the try and empties kRespData.
                if(XlAccountAPI.m_quickly == 2) {
                    _kHideFastLogin = "1";
                } else if(XlAccountAPI.m_quickly == 0) {

                    int _nStrID = XlUtil.GetResourceIdByName(m_kActivity, "string", "xlhide_fast_login");
                    String _kHide = "0";
                    if(_nStrID != 0) {
                        _kHide = m_kActivity.getResources().getString(_nStrID);
                        if(Integer.parseInt(_kHide) == 1) {
                            _kHideFastLogin = "1";
                        }
                    }
                }
                _jsonData.put("ishidefastlogin", _kHideFastLogin);

                int _nStrID = XlUtil.GetResourceIdByName(m_kActivity, "string", "wemix_clientid");
                String _kCID = "";
                if(_nStrID != 0) {
                    _kCID = m_kActivity.getResources().getString(_nStrID);
                }
                _jsonData.put("wemix_clientid", _kCID);


                kRespData = _jsonData.toString();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            //login complete
            XlHttpLog.XlEvent_LoginSuccessToGame();
            Firebase.SetUserID(XlAccountAPI.GetUserID());

            //AIHelp
            m_xlAPI.setAIHelpConfigUpdate(true);

            if(m_JavaCallBack == null)
                CGetLoginData(XlAccountAPI.GetUserID(), kRespData);
            else
                m_JavaCallBack.GetLoginDataCB(XlAccountAPI.GetUserID(), kRespData);
        }
    }

    private static void OnFirstRegisterResult(String kUserName) {
        XlHttpLog.XlEvent_AccountFirstMake(kUserName);
    }

    //Network
    public static int GetNetworkType() {
        // Returns 0 before Init. Otherwise it returns XlUtil's code, where 1 is treated as Wi-Fi
        // elsewhere in this class.
        if(m_kActivity == null) return 0;
        return XlUtil.GetNetworkType(m_kActivity);
    }

    /**
     * Switches the network receiver on or off on the UI thread. It does nothing before Init,
     * because both the activity and the manager instance are needed.
     */
    public static void SetNetworkStateListener(final boolean _bEnable) {
        if(m_kActivity  == null || m_JXLSDKMgr == null) return;
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_bEnable)
                    m_JXLSDKMgr.onRegisterNetworkReceiver();
                else
                    m_JXLSDKMgr.onUnregisterNetworkReceiver();
            }
        });
    }

    /**
     * Posts the battery receiver switch to the UI thread. The instance it uses is created by
     * Inits, so this must run after Init.
     */
    public static void SetBatteryStateListener(final boolean _bEnable) {
        if(m_kActivity  == null) return;
        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_JXLSDKMgr.registerBatteryReceiver(_bEnable);
            }
        });
    }

    //Store comment
    public static void openStoreComment(boolean _bGoogleInpage){
        if(m_kActivity == null) return;
        if(_bGoogleInpage) {
            final ReviewManager manager = ReviewManagerFactory.create(m_kActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(m_kActivity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The flow has finished. The API does not indicate whether the user
                                // reviewed or not, or even whether the review dialog was shown. Thus, no
                                // matter the result, we continue our app flow.
                                Log.i(TAG, "openStoreComment onComplete");
                            }
                        });
                    } else {
                        // There was some problem, log or handle the error code.
                        Log.i(TAG, "Review task error");
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.i(TAG, "Review request error: " + e.getLocalizedMessage());
                }
            });
        } else {
            Log.i(TAG, "openStoreComment openGoogleStore");
            XlUtil.openGoogleStore(m_kActivity, m_kActivity.getPackageName());
        }
    }

    //Social App
    public static void OpenSocialApp(String redirect_scheme, String extradata) {
        if(m_kActivity == null) return;
        XlUtil.openSocialApp(m_kActivity, redirect_scheme, extradata);
    }

    //Push(Local Push)
    public static void LocalPushAdd(int nID, String kTitle, String kBody, String kSound, String kSmallIcon, String kLargeIcon, boolean bRepeatMode) {
        if(m_kActivity == null) return;
        XlPushMgr.setPush(m_kActivity,nID, kTitle,kBody,kSound,kSmallIcon,kLargeIcon,bRepeatMode);
    }

    /**
     * kTimeStamp is a decimal number of seconds, turned into milliseconds, so "120" becomes
     * 120000. A non-numeric value throws NumberFormatException to the caller.
     */
    public static void LocalPushAdd(int nID, String kTitle, String kBody, String kTimeStamp, boolean bRepeatMode) {
        if(m_kActivity == null) return;
        long timeStamp = Long.parseLong(kTimeStamp);
        XlPushMgr.setPush(m_kActivity,nID, kTitle,kBody,timeStamp*1000,bRepeatMode);
    }

    public static void LocalPushClear(int nID) {
        if(m_kActivity== null) return;
        XlPushMgr.cancelPush(m_kActivity,nID);
    }

    public static void LocalPushClearAll() {
        if(m_kActivity == null) return;
        XlPushMgr.cancelAllPush(m_kActivity);
    }

    /**
     * Push is switched on in two places, Firebase and XlPushMgr's stored setting, and
     * OnDisablePush reverses both.
     */
    public static void OnEnablePush() {
        if(m_kActivity == null) return;
        Firebase.EnablePush();
        XlPushMgr.OnPushSwitch(m_kActivity,true);
    }

    public static void OnDisablePush() {
        if(m_kActivity == null) return;
        Firebase.DisablePush();
        XlPushMgr.OnPushSwitch(m_kActivity,false);
    }

    public static boolean IsPushEnable() {
        if(m_kActivity == null) return false;
        return XlPushMgr.getPushSwitch(m_kActivity);
    }

    //XlSDK Usage
    public static void OnShowPayRuleView() {
        if(m_kActivity == null) return;
        String _kUrl = XlAccountAPI.getMobileRedirUrl("payrule");
        XlAccountAPI.OpenWebView(_kUrl);
    }

    public static void OnLogin() {
        if(m_kActivity == null) return;
        XlAccountAPI.Login();
    }

    public static void OnAutoLogin(int nDelaySec) {
        if(m_kActivity == null) return;
        m_xlAPI.AutoLogin(nDelaySec);
    }

    public static void OnLogout() {
        if(m_kActivity == null) return;
        XlAccountAPI.Logout();
    }

    public static int GetLoginStatus() {
        return XlAccountAPI.GetLoginStatus();
    }

    /**
     * Stores the character, world and name on the account API, then updates the crash log, AIHelp
     * user info and promotions. It also retries pending billing orders, so unconsumed purchases
     * are processed once a character is in game.
     */
    public static void OnCallGameStart(String kAppID, String kCharID, String kServerID, String kCharName) {
        if(m_kActivity == null) return;
        m_xlAPI.SetCharid(kCharID);
        m_xlAPI.SetWorldid(kServerID);
        m_xlAPI.SetCharName(kCharName);

        Firebase.SetGameStartCrashLog(kAppID, kServerID, kCharID);

        AIHelp.updateUserInfo();
        m_xlAPI.PromotionAPI();
        IAP_OrderRetry();

        Log.i(TAG, "OnCallGameStart! aid:" + kAppID + " cid:" + kCharID + " sid:" + kServerID + " cname:" + kCharName);
    }

    /**
     * The promotion JSON is parsed before the four-argument overload runs, so PromotionAPI there
     * already sees its data.
     */
    public static void OnCallGameStart(String kAppID, String kCharID, String kServerID, String kCharName, String kPromotionJSON) {
        if(m_kActivity == null) return;
        m_xlAPI.ParsingGameStartJSON(kPromotionJSON);
        OnCallGameStart(kAppID, kCharID, kServerID, kCharName);
    }

    /**
     * Builds a store URL with appid, aid, sid and cid query parameters. sig is an MD5 over fixed
     * pieces and the same values in a fixed order, so changing any value or the order changes the
     * signature.
     */
    public static void OpenDeposit(int nCharID, int nServerID) {
        if(m_kActivity == null) return;
        String kCharID = "" + nCharID;
        String kWorldID = "" + nServerID;
        m_xlAPI.SetCharid(kCharID);
        m_xlAPI.SetWorldid(kWorldID);

        String kHtmlURL = "http://pay.example/store/game_select_in.php?";
        kHtmlURL += "appid=" + XlAccountAPI.GetAppid();
        kHtmlURL += "&aid=" + XlAccountAPI.GetUserID(); //account ID
        kHtmlURL += "&sg=1"; //set sg value = 1
        kHtmlURL += "&sid=" + kWorldID;
        kHtmlURL += "&cid=" + kCharID;
        kHtmlURL += "&sig=" + XlUtil.getMD5("m" + "2" + XlAccountAPI.GetAppid() + XlAccountAPI.GetUserID() + "1" + kWorldID + kCharID + "gv");

        m_xlAPI.OpenDeposit(kHtmlURL);
    }

    public static void OpenWebView(String URL) {
        if(m_kActivity == null) return;
        XlAccountAPI.OpenWebView(URL);
    }

    /**
     * kMode selects a redirect URL from the account API, which adds extradata, and the result
     * opens in the SDK's web view.
     */
    public static void OpenWebView(String kMode, String extradata) {
        if(m_kActivity == null) return;
        String _kUrl = XlAccountAPI.getMobileRedirUrl(kMode, extradata);
        XlAccountAPI.OpenWebView(_kUrl);
    }

    public static void OpenBrowserView(String URL) {
        if(m_kActivity == null) return;
        XlAccountAPI.OpenBrowser(URL);
    }

    public static void Recaptcha(int nPage) {
        if(m_kActivity == null) return;
        RecaptchaMgr.getInstance(m_kActivity).WebviewRecaptcha(nPage);
    }

    //Float Ball
    public static boolean IsFloatingBallShow() {
        return XlFloatingBall.getInstance(m_kActivity).isFloatBallShow();
    }

    public static void ShowFloatingBall(int nBallWidth, int nBallHeight) {
        if(m_kActivity == null) return;
        XlFloatingBall.getInstance(m_kActivity).setFloatBallVisible(nBallWidth, nBallHeight);
    }

    //FirstView
    public static void OnShowAgreeView() {
        if(m_kActivity == null) return;
        XlAgreeView.getInstance(m_kActivity).showAgreeView();
    }

    //Submittal mode
    public static void SetSubmittal(int nSubmitMode){
        if(m_kActivity == null) return;
        m_xlAPI.SetSubmittal(nSubmitMode);
    }

    /**
     * The three FirstView methods open the same first-view activity in "default", "patched" or
     * "logined" mode. The result returns as FirstViewFinishCB.
     */
    public static void FirstView() {
        if(m_kActivity == null) return;
        Log.i(TAG, "FirstView called!");
        m_xlAPI.OpenFirstViewActivity("default");
    }

    public static void FirstViewPatched() {
        if(m_kActivity == null) return;
        Log.i(TAG, "FirstViewPatched called!");
        m_xlAPI.OpenFirstViewActivity("patched");
    }

    public static void FirstViewLogined() {
        if(m_kActivity == null) return;
        Log.i(TAG, "FirstViewLogined called!");
        m_xlAPI.OpenFirstViewActivity("logined");
    }

    //PlayGamesServices
    public static void PlayGamesLogin() {
        if(m_kActivity == null) return;
        PlayGamesServicesMgr.getInstance(m_kActivity).SignIn();
    }

    /**
     * Only logs; there is no sign-out step here.
     */
    public static void PlayGamesLogout() {
        if(m_kActivity == null) return;
        Log.i(TAG, "PlayGames signOut is removed");
    }

    public static boolean IsPlayGamesLogined() {
        if(m_kActivity == null) return false;
        return PlayGamesServicesMgr.getInstance(m_kActivity).IsSignedIn();
    }

    //FB
    //Public Profile
    public static void FBLogin() {
        if(m_kActivity == null) return;
        m_FacebookHandler.Login();
    }

    /**
     * The logout callback fires right after LogOut is called, without waiting for any result from
     * FacebookHandler.
     */
    public static void FBLogout() {
        if(m_kActivity == null) return;
        m_FacebookHandler.LogOut();
        if(m_JavaCallBack == null)
            CGetFBLogout();
        else
            m_JavaCallBack.FBLogoutCB();
    }

    public static void SendFBInvite(String kInviteTitle, String kMaxNum) {
        if(m_kActivity == null) return;
        m_FacebookHandler.AppInvitesRequest(kInviteTitle, kMaxNum);
    }

    public static boolean IsFBLogined() {
        if(m_kActivity == null) return false;
        return m_FacebookHandler.isLogin();
    }

    public static void FBShare(int nShareType, String hashTag, String quoteText, String shareLink, String fileFullPath ) {

        if(m_kActivity == null) return;
        m_FacebookHandler.ShareHandle(nShareType, hashTag, quoteText, shareLink, fileFullPath);
    }

    //Playvideo
    public static void PlayVideo(String kURL, int nSkipMode, boolean bLoop, String kSubtitleFile, int nAnimMode) {
        if (m_kActivity == null) return;
        m_PlayVideo.Play(kURL, nSkipMode, bLoop, kSubtitleFile, nAnimMode);
    }

    public static void PlayVideo(String kURL, int nSkipMode, boolean bLoop, int nStartX, int nStartY, int nWidth, int nHeight, String kSubtitleFile, int nAnimMode) {
        if (m_kActivity == null) return;
        m_PlayVideo.Play(kURL, nSkipMode, bLoop, nStartX, nStartY, nWidth, nHeight, kSubtitleFile, nAnimMode);
    }

    public static void StopVideo() {
        if(m_kActivity == null) return;
        m_PlayVideo.Stop();
    }

    public static void SetPatchProgress(int nPercent) {
        if(m_kActivity == null) return;
        m_PlayVideo.SetPatchProgress(nPercent);
    }

    /**
     * The Twitter helper is created on first share. From then on, onActivityResult also forwards
     * results to it.
     */
    public static void TwitterShare(int nShareType, String kHashTag, String kQuoteText, String kShareNotifyText) {
        if(m_kActivity == null) return;
        if(m_Twitter == null) {
            m_Twitter = TwitterSDK.getInstance(m_kActivity);
        }

        m_Twitter.Share(nShareType, kHashTag, kQuoteText, kShareNotifyText);
    }

    public static void LineShare(int nShareType, String kText, String kImagePath) {
        if(m_kActivity == null) return;
        if(m_lineSDK == null) {
            m_lineSDK = LineSDK.getInstance(m_kActivity);
        }
        m_lineSDK.Share(nShareType, kText, kImagePath);
    }

    //Social Share
    public static void SocialShare(String kText, String kSubject, String kImgPath) {
        if(m_kActivity == null) return;
        Uri uri = null;
        File file = new File(kImgPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(m_kActivity, m_kActivity.getPackageName() + ".xlprovider", file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            uri = Uri.fromFile(file);
        }

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, kText + "\n" + kSubject);

        if(!kImgPath.isEmpty() && uri != null) {
            Log.i(TAG, "SocialShare use img.");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("image/*");
        }
        try {
            // Request code 6015 makes the chooser result come back through onActivityResult. A
            // failure to start the chooser is only logged.
            m_kActivity.startActivityForResult(Intent.createChooser(i, "send"), 6015);
        } catch (Exception e) {
            Log.i(TAG, "SocialShare failed.");
            e.printStackTrace();
        }
    }

    //HTTPS Download
    public static byte[] HttpsDownload(String kURL){
        // Before Init this returns an empty array. After Init it returns whatever DownloadFile
        // produces for kURL.
        if(m_kActivity == null) return  new byte[0];
        XlHttpDownloadAsynTask kAsynTask = new XlHttpDownloadAsynTask(m_kActivity);
        return kAsynTask.DownloadFile(kURL);
    }

    //Permission Check
    public static void PermissionStartup() {
        if(m_kActivity == null) return;
        XlPermissionCheck.getInstance(m_kActivity).StartupPermission();
    }

    public static void PermissionRequest(String kPermissions) {
        if(m_kActivity == null) return;
        XlPermissionCheck.getInstance(m_kActivity).RequestPermission(kPermissions);
    }

    public static String SaveLog(String kFilename, String kLogs) {
        if(m_kActivity == null) return "";
        return kotlinUtil.Companion.saveLog(m_kActivity, kFilename, kLogs);
    }

    public static void ShowAIHelp() {
        m_xlAPI.ShowAIHelp();
    }

    public static void SetNetworkCheckHostAddress(String _kURL) {
        AIHelp.setNetworkCheckHostAddress(_kURL);
    }

    public static void SetUploadLogPath(String _kPath) {
        AIHelp.setUploadLogPath(_kPath);
    }

    //XlPhoto
    public static void savePictureToAlbum(byte[] byData, int nLength) {
        if(m_kActivity == null) return;
        XlPhoto.getInstance(m_kActivity).SavePictureToAlbum(byData);
    }

    //Firebase Storage fun.
    public static void Storage_UploadData(byte[] byData, int nSize, String kRealFilePath) {
        if(m_kActivity == null) return;
        Log.i(TAG,"Storage_UploadData :" + kRealFilePath + " size: " + nSize);
        Firebase.UploadData(byData, nSize, kRealFilePath);
    }

    public static void Storage_DownloadData(String kRealFilePath) {
        if(m_kActivity == null) return;
        Log.i(TAG,"Storage_DownloadData :" + kRealFilePath);
        Firebase.DownloadData(kRealFilePath);
    }

    public static void Storage_Delete(String kRealFilePath) {
        if(m_kActivity == null) return;
        Log.i(TAG,"Storage_Delete :" + kRealFilePath);
        Firebase.DeleteData(kRealFilePath);
    }

    //Download from Url
    public static void Storage_DownloadUrl(final String kUrl, final int _nFileId) {
        if(m_kActivity == null) return;
        XlHttpDownloadAsynTask kAsynTask = new XlHttpDownloadAsynTask(m_kActivity);
        kAsynTask.setOnTaskListener(new XlHttpDownloadAsynTask.OnTaskListener(){

            public void onCompleted(byte[] byData)
            {
                if(m_JavaCallBack == null)
                    CStorageCloudCB(0, _nFileId, byData, byData.length);
                else
                    m_JavaCallBack.StorageCloudCB(0, _nFileId, byData, byData.length);
            }
        });
        kAsynTask.execute(kUrl);
    }

    //Crashlytics fun.
    public static void SetCrashCustomLog(String _kKey, String _kValues) {
        if(m_kActivity == null) return;
        Log.i(TAG, "SetCrashCustomLog key: " + _kKey + " value: " + _kValues);
        Firebase.SetCrashLog(_kKey, _kValues);
    }

    //Native Crash test.
    public static void NativeCrash(String ptrThis) {
        COtherEvents("native_crash", ptrThis);
    }

    //ANR Testing
    public static void ANR_Test() {
        try {
            Log.d(TAG, "ANR Testing...");
            File file = new File("xxx");
            if(!file.exists()) {
                Thread.sleep(6000);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //performance trace
    public static void Performance_TraceStart(String _kTraceName,String _kjsonData){
        if(m_kActivity == null) return;
        try {
            JSONObject _jsonData = new JSONObject(_kjsonData);
            Map<String, String> _mDatas = new HashMap<>();

            Iterator iterator = _jsonData.keys();
            while(iterator.hasNext()){
                String _kKey = (String) iterator.next();
                String _kValue = _jsonData.getString(_kKey);
                _mDatas.put(_kKey,_kValue);
            }
            Firebase.performanceTraceStart(_kTraceName,_mDatas);
        }catch(Exception e){
            Log.i(TAG,"Performance_TraceStart JsonData not valid");
        }
    }

    public static void PerformanceTraceMetric(String _kTraceName,String _kMetricName,int _nMetricValue){
        if(m_kActivity == null) return;
        Firebase.performanceTraceMetric(_kTraceName,_kMetricName,_nMetricValue);
    }

    public static void Performance_TraceStop(String _kTraceName){
        if(m_kActivity == null) return;
        Firebase.performanceTraceStop(_kTraceName);
    }

    public static void Analytics_SetUserPropety(String _kKey, String _kValue) {
        if(m_kActivity == null) return;
        Firebase.SetUserProperty(_kKey, _kValue);
    }

    public static void WalletConnect(final String _kProjectId, final String _kAppRedirectScheme) {
        if(m_kActivity == null) return;
        XlBlockChain.getInstance(m_kActivity).Info(_kProjectId, _kAppRedirectScheme);
    }

    public static void WalletTransfer(final String _kProjectId, final String _kTickerSymbol, final String _kToAddress, final String _kAmount, final String _kMitraId, final String _kAppRedirectScheme, final String _kData) {
        if(m_kActivity == null) return;
        XlBlockChain.getInstance(m_kActivity).Transfer(_kProjectId, _kTickerSymbol, _kToAddress, _kAmount, _kMitraId, _kAppRedirectScheme, _kData);
    }

    public static void Wemix_Init(String _kClientID) {
        WemixSDK.Init(m_kActivity, _kClientID);
    }

    public static void Wemix_Init(String _kClientID, WemixSDK.IWemixSDKCallBack _kCallBacks) {
        WemixSDK.Init(m_kActivity, _kClientID, _kCallBacks);
    }

    public static void Wemix_Login() {
        WemixSDK.LoginWithUserInfo();
    }

    public static void Wemix_Balance(String _kChainType, String _kTicker, String _kAddress) {
        WemixSDK.GetBalance(_kChainType, _kTicker, _kAddress);
    }

    public static void Wemix_SignTx(String _kAddress, String _kCaver, String _kAmount, String _kPrivateKey, String _kCallbackId, String _kData) {
        WemixSDK.SignTxPrepare(_kAddress, _kCaver, _kAmount, _kPrivateKey, _kCallbackId, _kData);
    }

    public static void Wemix_QueryNFTs(String _kAddress, String _kAPIKey, String _kChainType) {
        WemixSDK.queryNFTs(_kAddress, _kAPIKey, _kChainType);
    }

    /**
     * The XSolla overloads need Init first, because they pass m_kActivity. Once XSollaSDK reports
     * initialised, onActivityResult forwards results to it.
     */
    public static void XSolla_Init(int _nID, String _kPublicKey, String _kAccessToken) {
        XSollaSDK.Init(m_kActivity, _nID, _kPublicKey, _kAccessToken);
    }

    public static void XSolla_Init(int _nID, String _kPublicKey, String _kAccessToken, XSollaSDK.IXSollaSDKCallBack _kCallBacks) {
        XSollaSDK.Init(m_kActivity, _nID, _kPublicKey, _kAccessToken, _kCallBacks);
    }

    public static void XSolla_Payment(boolean _bSandbox, String _kToken) {
        XSollaSDK.Payment(_bSandbox, _kToken);
    }

    public static void XSolla_StorePayment(boolean _bSandbox, String _kUserEmail, String _kSKUID) {
        XSollaSDK.StorePayment(_bSandbox, _kUserEmail, _kSKUID);
    }

    /**
     * Type 1 returns remote config data. Type 2 starts the album picture lookup and returns "".
     * Type 998 launches the external KYC activity with request code 11253, and its answer comes
     * back later through KYCAppActivityResult. Type 999 returns kotlinUtil's test result. Any
     * other type returns "".
     */
    public static String GetQueryData(int _nQueryType, String _kParam) {
        Log.i(TAG, "GetQueryData: " + _nQueryType);
        switch(_nQueryType) {
            case 1:
                    return XlAccountAPI.GetRemoteConfigData();
            case 2:
                XlPhoto.getInstance(m_kActivity).GetAlbumPicturePath();
                return "";

            case 998: {
                String _kRet = "";
                // The JSON passed to the KYC activity carries the current aid, sid and cid. If
                // building it fails, the activity is still opened with an empty string.
                try {
                    JSONObject _Ret = new JSONObject();
                    _Ret.put("aid", XlAccountAPI.GetUserID());
                    _Ret.put("sid", XlAccountAPI.GetWorldid());
                    _Ret.put("cid", XlAccountAPI.GetCharid());
                    _kRet = _Ret.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                XlUtil.openAppActivity(m_kActivity, "com.dalrovel.kycapp", "com.dalrovel.kycapp.KYCActivity",
                        11253, _kRet);
            }
            return "";
            case 999:
                return new kotlinUtil().test(_kParam);
        }
        return "";
    }

    //Game event log
    public static void printGameEventLog(int _nEventid, String _kJsonData) {
        if(m_kActivity == null) return;
        try {
            if(_kJsonData == null || _kJsonData.length() == 0)
                _kJsonData = "{}";

            JSONObject jlogdata = new JSONObject(_kJsonData);
            XlHttpLog.OnEventLog(_nEventid, jlogdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void printGameEventLog(int _nEventid, String _kJsonData, String _kPosition) {
        if(m_kActivity == null) return;
        try {
            if(_kJsonData == null || _kJsonData.length() == 0)
                _kJsonData = "{}";

            JSONObject jlogdata = new JSONObject(_kJsonData);

            // _kPosition lists targets separated by ':'. For example, "0:2" sends to XlHttpLog and
            // then Firebase. Unknown tokens are ignored, repeated tokens send again, and a null
            // position throws inside the try, so nothing is sent.
            String [] kEventDispatchPos = _kPosition.split(":");
            for(int i =0; i< kEventDispatchPos.length; i++) {
                switch (kEventDispatchPos[i]) {
                    case "0": // Xlog
                        XlHttpLog.OnEventLog(_nEventid, jlogdata);
                        break;
                    case "1": //FB
                        // The other targets take a string event name, so the numeric id is passed
                        // as its decimal text, 7 becoming "7".
                        JFBAppEvent.FBEvent("" + _nEventid, jlogdata);
                        break;
                    case "2": //Firebase
                        Firebase.FirebaseEvent("" + _nEventid, jlogdata);
                        break;
                    case "3": // AppFlyer
                        AppsFlyer.AppsFlyerEvent("" + _nEventid, jlogdata);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void printGameEventLog(String _kEventName, String _kJsonData) {
        if(m_kActivity == null) return;
        try {
            if(_kJsonData == null || _kJsonData.length() == 0)
                _kJsonData = "{}";

            JSONObject jlogdata = new JSONObject(_kJsonData);
            XlHttpLog.OnEventLog(_kEventName, jlogdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same dispatch as the numeric overload, but the event name is passed unchanged to every
     * target.
     */
    public static void printGameEventLog(String _kEventName, String _kJsonData, String _kPosition) {
        if(m_kActivity == null) return;

        try {
            if(_kJsonData == null || _kJsonData.length() == 0)
                _kJsonData = "{}";

            JSONObject jlogdata = new JSONObject(_kJsonData);

            String [] kEventDispatchPos = _kPosition.split(":");
            for(int i =0; i< kEventDispatchPos.length; i++) {
                switch (kEventDispatchPos[i]) {
                    case "0": // Xlog
                        XlHttpLog.OnEventLog(_kEventName, jlogdata);
                        break;
                    case "1": //FB
                        JFBAppEvent.FBEvent(_kEventName, jlogdata);
                        break;
                    case "2": //Firebase
                        Firebase.FirebaseEvent(_kEventName, jlogdata);
                        break;
                    case "3": // AppFlyer
                        AppsFlyer.AppsFlyerEvent(_kEventName, jlogdata);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void EventLog_SetEnable(int nEnable) {
        XlHttpLog.SetEnable(nEnable);
    }

    //XL C++ event log
    public static void EventLog_TapToStart() {
        if(m_kActivity == null) return;
        AppsFlyer.AppsFlyerEventTouchStart();
        JFBAppEvent.FBEventTouchStart();
        Firebase.EventTouchStart();

        // Sends event id 3 with no payload, after the three attribution calls.
        XlHttpLog.OnEventLog(3, null);
    }

    public static void EventLog_ShowAnnounce() {
        if(m_kActivity == null) return;
        XlHttpLog.OnEventLog(15, null);
    }

    public static void EventLog_ShowServerList() {
        if(m_kActivity == null) return;
        XlHttpLog.OnEventLog(16, null);
    }

    public static void EventLog_SelectServer() {
        if(m_kActivity == null) return;
        XlHttpLog.OnEventLog(17, null);
    }

    /**
     * Sends event 18 with the server id as "serverid". A put failure is printed, and the event is
     * still sent with whatever was added.
     */
    public static void EventLog_ClickEnterWorld(String _serverid) {
        if(m_kActivity == null) return;
        Log.i(TAG, "EventLog_ClickEnterWorld: " + _serverid);

        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("serverid", _serverid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(18, jlogdata);
    }

    public static void EventLog_GetCharacterList() {
        if(m_kActivity == null) return;
        XlHttpLog.OnEventLog(19, null);
        JFBAppEvent.FBEventCharacterMakeTry();
        AppsFlyer.AppsFlyerEventCharacterMakeTry();
        Firebase.EventCharacterMakeTry();
    }

    public static void EventLog_ClickCreateCharacter() {
        if(m_kActivity == null) return;
        XlHttpLog.OnEventLog(20, null);
    }

    public static void EventLog_CreateCharacterSucceed(String _racetype, String _headPortrait) {
        if(m_kActivity == null) return;
        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("racetype", _racetype);
            jlogdata.put("headPortrait", _headPortrait);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(21, jlogdata);
        JFBAppEvent.FBEventCharacterMakeOk(_racetype);
        AppsFlyer.AppsFlyerEventCharacterMakeOk(_racetype);
        Firebase.EventCharacterMakeOk(_racetype);
    }

    public static void EventLog_EnterMainScene() {
        if(m_kActivity == null) return;
        XlHttpLog.OnEventLog(24, null);
    }

    public static void EventLog_tutorial_begin(String tutorialname)
    {
        if(m_kActivity == null) return;
    }
    public static void EventLog_tutorial_complete(String tutorialname)
    {
        if(m_kActivity == null) return;
    }

    public static void EventLog_xlTutorial_begin(String tutorialname)
    {
        if(m_kActivity == null) return;
        AppsFlyer.xlAppsFlyerEventBeginTutorial(tutorialname);
        JFBAppEvent.FBEventBeginTutorial(tutorialname);
        Firebase.EventBeginTutorial(tutorialname);

        Log.i(TAG, "EventLog_xlTutorial_begin: " + tutorialname);
    }

    public static void EventLog_xlTutorial_complete(String tutorialname)
    {
        if(m_kActivity == null) return;
        AppsFlyer.xlAppsFlyerEventCompletedTutorial(tutorialname);
        JFBAppEvent.FBEventCompletedTutorial(tutorialname);
        Firebase.EventCompletedTutorial(tutorialname);

        Log.i(TAG, "EventLog_xlTutorial_complete: " + tutorialname);
    }

    /**
     * The level is converted to its decimal string for each analytics call, so 12 is sent as "12".
     */
    public static void EventLog_levelup(int level)
    {
        if(m_kActivity == null) return;
        AppsFlyer.AppsFlyerEventAchievedLevel(Integer.toString(level));
        JFBAppEvent.FBEventAchievedLevel(Integer.toString(level));
        Firebase.EventAchievedLevel(Integer.toString(level));

        Log.i(TAG, "EventLog_levelup: " + level);
    }

    public static void EventLog_SpentCredits(int Gem, String GemEventID, String ItemID) {
        if(m_kActivity == null) return;

        JFBAppEvent.FBEventSpentCredits(Gem, GemEventID, ItemID);
        Firebase.EventSpendCredits(Gem, GemEventID, ItemID);
        AppsFlyer.AppsFlyerEventSpentCredits(Gem, GemEventID, ItemID);
        Log.i(TAG, String.format("EventLog_SpentCredits Gem:%d GemEventID:%s ItemID:%s ", Gem,  GemEventID, ItemID));
    }

    /**
     * Reads the "tid" counter from the xl_JXLSDKMgr_prefs file, adds one, stores it and returns
     * it, so the first call returns 1. apply updates the in-memory preferences at once, so a
     * GetTid right after sees the new value.
     */
    private static long GetAndIncreaseTid() {
        if(m_kActivity == null) return 0;
        SharedPreferences mSharePreference = m_kActivity.getSharedPreferences("xl_JXLSDKMgr_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharePreference.edit();
        long _nStep = mSharePreference.getLong("tid", 0);
        _nStep += 1;
        editor.putLong("tid", _nStep);
        editor.apply();
        return _nStep;
    }

    /**
     * Returns the current tid without changing it, or 0 if EventLog_purchase_showlist has never
     * run.
     */
    private static long GetTid() {
        if(m_kActivity == null) return 0;
        SharedPreferences mSharePreference = m_kActivity.getSharedPreferences("xl_JXLSDKMgr_prefs", Context.MODE_PRIVATE);
        return mSharePreference.getLong("tid", 0);
    }

    /**
     * The only place the tid advances. Later purchase logs, checkout (901), callpayment (902),
     * cancel (903), success (904) and pay-check (905), reuse this tid until the next showlist.
     */
    public static void EventLog_purchase_showlist(String from) {
        if(m_kActivity == null) return;
        AppsFlyer.AppsFlyerEventContentView();
        JFBAppEvent.FBEventContentView();
        Firebase.EventContentView();

        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("tid", GetAndIncreaseTid() );
            jlogdata.put("from", from);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(900, jlogdata);
    }

    public static void EventLog_purchase_checkout(float price, String _Id, String currency) {
        if(m_kActivity == null) return;
        AppsFlyer.AppsFlyerEventInitiatedCheckOut(price, _Id, currency);
        JFBAppEvent.FBEventInitiatedCheckOut(price, _Id, currency);
        Firebase.EventInitiatedCheckOut(price, _Id, currency);

        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("tid", GetTid() );
            jlogdata.put("productid", _Id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(901, jlogdata);
        // Stored so the later purchase-flow logs, which get no product id, can report this one.
        m_kIapIdTemp = _Id;
    }

    /**
     * Called by IAP_OrderStart and Web_OrderStart just before the purchase starts.
     */
    private static void EventLog_purchase_callpayment() {
        if(m_kActivity == null) return;
        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("tid", GetTid() );
            jlogdata.put("productid", m_kIapIdTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(902, jlogdata);
        AppsFlyer.AppsFlyerEventPaymentInfo();
        JFBAppEvent.FBEventPaymentInfo();
        Firebase.EventPaymentInfo();
    }

    private static void EventLog_purchase_cancelpayment() {
        if(m_kActivity == null) return;
        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("tid", GetTid() );
            jlogdata.put("productid", m_kIapIdTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(903, jlogdata);
    }

    private static void EventLog_purchase_successpayment() {
        if(m_kActivity == null) return;

        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("tid", GetTid() );
            jlogdata.put("productid", m_kIapIdTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(904, jlogdata);
    }

    public static void EventLog_purchase_complete(float price, String _Id, String currency) {
        if(m_kActivity == null) return;
        Log.i(TAG, "EventLog_purchase_complete Call by SDK internal.");
    }

    /**
     * Besides event 101, this resets the timer that EventLog_patch_end measures from.
     */
    public static void EventLog_patch_start(String flow) {
        if(m_kActivity == null) return;
        AppsFlyer.AppsFlyerEventPatchStart();
        JFBAppEvent.FBEventPatchStart();
        Firebase.EventPatchStart();

        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("flow", flow );
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(101, jlogdata);

        m_nPatchTimestamp = XlUtil.getTimeStampLong();
    }

    public static void EventLog_patch_error(String flow, String filename, String type) {
        if(m_kActivity == null) return;
        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("flow", flow);
            jlogdata.put("filename", filename);
            jlogdata.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(102, jlogdata);
    }

    public static void EventLog_patch_end(String flow, String count, String size) {
        if(m_kActivity == null) return;
        AppsFlyer.AppsFlyerEventPatchEnd();
        JFBAppEvent.FBEventPatchEnd();
        Firebase.EventPatchEnd();

        // The difference between two XlUtil.getTimeStampLong readings, in that method's units,
        // sent as "during" with event 109.
        long nTimeDiff = XlUtil.getTimeStampLong() - m_nPatchTimestamp;

        JSONObject jlogdata = new JSONObject();
        try {
            jlogdata.put("flow", flow);
            jlogdata.put("count", count);
            jlogdata.put("size", size);
            jlogdata.put("during", nTimeDiff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(109, jlogdata);
    }

    //Age View
    public static void OnShowAgeView(String _kAgeURL, String _kProdID, String _kWorldID) {
        OnShowAgeView(_kAgeURL, _kProdID, _kWorldID,"");
    }

    /**
     * The three-argument overload sends an empty HMAC. Before Init, nothing is shown.
     */
    public static void OnShowAgeView(String _kAgeURL, String _kProdID, String _kWorldID, String _kHMAC) {
        if(m_kActivity == null) return;
        XlAgeView.getInstance(m_kActivity).showAgeView(_kAgeURL, _kProdID, _kWorldID, _kHMAC);
    }

    //IAP
    //Google
    public static String GetIAPStoreList() {
        // Returns "" when billing was not created or the handler found no Google account.
        if(m_kIAPHandler == null || !m_kIAPHandler.bHasGoogleAccount) return "";
        return m_kIAPHandler.getIAPSkuDetailsList(XlAccountAPI.m_kIAPSkuList);
    }

    /**
     * Returns false without logging the payment start when billing is unavailable. true means only
     * that the purchase was handed to the handler; the outcome arrives through the IAP listener in
     * Inits.
     */
    public static boolean IAP_OrderStart(String kGooglePID, String kMitraIAP, int _nAdultFlag) {
        if(m_kActivity == null) return false;
        if(m_kIAPHandler == null ||  !m_kIAPHandler.bHasGoogleAccount) {
            Log.e(TAG, "Please check google account is correctly.");
            return false;
        }
        EventLog_purchase_callpayment();
        Log.i(TAG, String.format("IAP_OrderStart product: %s payload: %s type: %d", kGooglePID, kMitraIAP, _nAdultFlag));
        m_kIAPHandler.PurchaseItem(kGooglePID, kMitraIAP, _nAdultFlag);
        return true;
    }

    /**
     * Consumes a purchase. The game calls this when pay-check mode is not 1; in mode 1 the consume
     * happens after the server check.
     */
    public static void IAP_OrderFinish(String kGooglePID, String payLoad) {
        if(m_kActivity == null) return;
        if(m_kIAPHandler == null) return;
        Log.i(TAG, String.format("IAP_OrderFinish product: %s payload: %s", kGooglePID, payLoad));
        m_kIAPHandler.ConsumeItem(kGooglePID, payLoad);
    }

    public static void IAP_OrderRetry() {
        if(m_kActivity == null) return;
        if(m_kIAPHandler == null ) return;
        m_kIAPHandler.RetryItem();
    }

    public static String IAP_GetSubscribe() {
        if(m_kIAPHandler == null ) return "";
        return m_kIAPHandler.getSubsItems();
    }

    public static String IAP_GetSubscribeReceipt() {
        if(m_kIAPHandler == null ) return "";
        return m_kIAPHandler.getSubscribeReceipt();
    }

    //Web
    public static boolean Web_OrderStart(String kIAPName, String kProductID, String kMitraIAP){
        if(m_kActivity == null) return false;

        EventLog_purchase_callpayment();

        Log.i(TAG, String.format("Web_OrderStart Name: %s ID: %s payload: %s", kIAPName, kProductID, kMitraIAP));
        String _kHtmlURL = XlAccountAPI.getMobileRedirUrl("payment");
        _kHtmlURL += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        _kHtmlURL += "&productid=" + kProductID;
        _kHtmlURL += "&packagename=" + m_kActivity.getPackageName();
        _kHtmlURL += "&payload=" + kMitraIAP;
        _kHtmlURL += "&productname=" + kIAPName;
        m_xlAPI.OnWebPayStart(_kHtmlURL);
        return true;
    }

    /**
     * Tells the account API the web order is done, then reports consume success with the payload.
     * The product id is only logged.
     */
    public static void Web_OrderFinish(String kProductID, String payLoad) {
        if(m_kActivity == null) return;
        Log.i(TAG, String.format("Web_OrderFinish productID: %s payload: %s", kProductID, payLoad));
        m_xlAPI.OnWebPayFinish();
        if(m_JavaCallBack == null)
            CIAPConsumeSuccess(payLoad);
        else
            m_JavaCallBack.IAPConsumeSuccessCB(payLoad);
    }

    public static void Web_OrderRetry() {
        if(m_kActivity == null) return;
        Log.i(TAG, "Web_OrderRetry");
        m_xlAPI.OnWebPayRetry();
    }

    public static void Web_OrderVerify() {
        if(m_kActivity == null) return;
        Log.i(TAG, "Web_OrderVerify");
        m_xlAPI.OnWebPayVerify();
    }

    //FridayStore
    public static boolean FridayStore_OrderStart(String _kProductName, float _fPrice, String _kProductID, String _kMitraIAP) {
        return false;
    }

    public static void FridayStore_OrderFinish(String _kOrderID, String _kMitraIAP) {

    }

    public static void FridayStore_OrderRetry() {

    }


    //Loading
    public static void ShowLoadingProgress(String kMessage){
        XlUtil.ShowLoadingProgress(m_kActivity, kMessage);
    }

    public static void HideLoadingProgress(){
        XlUtil.HideLoadingProgress(m_kActivity);
    }

    public static void SetLoadingProgressMsg(String kMessage){
        XlUtil.SetLoadingProgressMsg(m_kActivity, kMessage);
    }

    public static void SetLoadingProgressMsgColor(String kColorARGB){
        XlUtil.SetLoadingProgressMsgColor(m_kActivity, kColorARGB);
    }

    public static void SetLoadingProgressBarColor(String kColorARGB){
        XlUtil.SetLoadingProgressBarColor(m_kActivity, kColorARGB);
    }

    /**
     * Names starting with "aab_installtime_assetpack" are handled locally: the install-time path
     * is returned if that directory exists. Otherwise preparation starts on a background thread
     * and "" is returned at once, so the caller must ask again later. Other names are on-demand
     * packs.
     */
    public static String GetAssetPackPath(final String _assetPackName) {
        if(_assetPackName.startsWith("aab_installtime_assetpack")) {
            Log.i(TAG, "GetPath Installtime pack.");

            String _path = XlUtil.getInstalltimePath(m_kActivity);
            File _file = new File(_path);
            if(_file.exists() && _file.isDirectory()) {
                Log.i(TAG, "Installtime pack path: " + _path);
                return _path;
            }

            Log.i(TAG, "Installtime pack not found.");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The name is split at ':'. For example, "aab_installtime_assetpack_a:data"
                    // prepares "data" with "aab_installtime_assetpack_a" as its last argument.
                    // Without a colon, the name is empty.
                    String _nameSplits[] = _assetPackName.split(":");
                    String _name = "";
                    if (_nameSplits.length > 1)
                        _name = _nameSplits[1];

                    XlUtil.prepareInstalltimePack(m_kActivity, _name, _nameSplits[0]);
                }
            }).start();
            return "";
        } else {
            return XlUtil.GetOndemandAssetPath(m_kActivity, _assetPackName);
        }
    }

    /**
     * For install-time names, this deletes the whole install-time directory, not only the named
     * part.
     */
    public static void RemoveAssetPack(final String _assetPackName) {
        if(_assetPackName.startsWith("aab_installtime_assetpack")) {
            Log.i(TAG, "Remove Installtime pack.");
            String _path = XlUtil.getInstalltimePath(m_kActivity);
            XlUtil.removeDir(new File(_path));
        } else {
            XlUtil.RemoveOndemandAssetPack(m_kActivity, _assetPackName);
        }
    }

    public static String GetAssetPackDownloadInfo(int nType) {
        return String.valueOf(XlUtil.GetAssetPackDownloadInfo(nType));
    }

    /**
     * Install-time packs are copied on a new thread into the install-time path followed by the
     * part after ':'. On-demand packs go through XlUtil's downloader.
     */
    public static void DownloadAssetPack(final String _assetPackName) {
        if(_assetPackName.startsWith("aab_installtime_assetpack")) {
            Log.i(TAG, "Download Installtime pack.");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String _nameSplits[] = _assetPackName.split(":");
                    String _name = "";
                    if (_nameSplits.length > 1)
                        _name = _nameSplits[1];

                    XlUtil.copyInstalltimePack(m_kActivity, _name, XlUtil.getInstalltimePath(m_kActivity) + _name, _nameSplits[0]);
                }
            }).start();
        } else {
            XlUtil.DownloadOndemandAssetPack(m_kActivity, _assetPackName);
        }
    }

    /**
     * Copies the bundled "assetpack" asset folder to _targetPath on a new thread. The shared
     * XlUtil status fields are reset to DOWNLOADING and 0 before work starts. Every ending sends
     * "assetpack_completed": failures with "" and the FAILED status, success with
     * "CopyInstallTime" and COMPLETED.
     */
    public static void CopyInstallTimePackToSDCard(final String _targetPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String _folder = "assetpack";
                XlUtil.prepareInstalltimePack(m_kActivity, _folder, "CopyInstallTime");
                XlUtil.m_nAssetPackStatus = AssetPackStatus.DOWNLOADING;
                XlUtil.m_nBytesDownloaded = 0;
                XlUtil.m_nTransferProgressPercentage = 0;
                try {
                    AssetManager assetManager = m_kActivity.getAssets();
                    String[] files = assetManager.list(_folder);
                    if(files == null) {
                        Log.i(TAG, _folder + " not found");
                        XlUtil.m_nAssetPackStatus = AssetPackStatus.FAILED;
                        XlAccountAPI.m_Inst.notifyOnEventListener("assetpack_completed", "");
                        return;
                    }

                    // AssetManager.list returns an empty array for a path that is a file or does
                    // not exist, so this case is also treated as a failure.
                    if(files.length == 0) {
                        Log.i(TAG, _folder + " is not directory");
                        XlUtil.m_nAssetPackStatus = AssetPackStatus.FAILED;
                        XlAccountAPI.m_Inst.notifyOnEventListener("assetpack_completed", "");
                        return;
                    }

                    if(XlUtil.copyAssetFolder(m_kActivity, _folder, _targetPath)) {
                        Log.i(TAG, "CopyInstallTime complete.");
                        XlUtil.m_nAssetPackStatus = AssetPackStatus.COMPLETED;
                        XlAccountAPI.m_Inst.notifyOnEventListener("assetpack_completed", "CopyInstallTime");
                    } else {
                        Log.i(TAG, "CopyInstallTime failed.");
                        XlUtil.m_nAssetPackStatus = AssetPackStatus.FAILED;
                        XlAccountAPI.m_Inst.notifyOnEventListener("assetpack_completed", "");
                    }
                } catch (IOException e) {
                    XlUtil.m_nAssetPackStatus = AssetPackStatus.FAILED;
                    XlAccountAPI.m_Inst.notifyOnEventListener("assetpack_completed", "");
                    e.printStackTrace();
                }
            }
        }).start();
    }

};
