/*
 * Wraps the AppsFlyer attribution SDK behind static calls for an Android app. Init stores the
 * activity and dev key, sets device identifiers, debug logging and anonymization, then registers a
 * conversion listener that only logs, starts the SDK and passes the Firebase token for uninstall
 * tracking. Each event and settings method returns without effect while m_AC is null, so Init must
 * run first, and a null or empty dev key leaves the whole class inert. Named event helpers build a
 * HashMap of fixed keys and route it through logEvent, while AppsFlyerEvent converts a
 * JSONObject's scalar values into the same kind of map.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyer {

    private final static String TAG = "AppsFlyer";
    
    /**
     * Set only after the dev key check passes; its non-null value is the gate every public method
     * except GetAppsFlyerUID checks before touching the SDK.
     */
    private static Activity m_AC = null;
    private static String m_kDevKey;
    /**
     * Starts empty, so GetAppsFlyerUID returns this initial value rather than null before a
     * successful Init.
     */
    private static String m_kAppsFlyerId = "";

    /*----------------------------------------------------------------------------
     * PUBLIC FUNCTIONS
     *----------------------------------------------------------------------------*/
    public static void Init(Activity InActivity, String InDevKey) {
        // Returning here leaves m_AC null, which turns every later event call into a no-op.
        if (InDevKey == null || InDevKey.isEmpty()) {
            Log.i(TAG, "AppsFlyer is deactivate! DevKey is empty.");
            return;
        }

        // Must be assigned before AppsFlyerEventEnable is called below, because that method's
        // guard reads m_AC.
        m_AC = InActivity;
        m_kDevKey = InDevKey;

        // android id
        String android_id = Settings.Secure.getString(m_AC.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "Android_ID:" + android_id);

        // Identifier settings are applied before init and start so they are in place when the SDK
        // begins sending.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        Log.i(TAG, "setCollectIMEI: false");

        AppsFlyerLib.getInstance().setAndroidIdData(android_id);

        // userID
        AppsFlyerLib.getInstance().setCustomerUserId(XlUtil.getDeviceID(m_AC));

        //setDebugLog
        boolean kEnabledDebugLog = false;
        // Debug logging comes from an optional string resource named appflyer_debug, and a
        // resource id of 0 is treated as absent, leaving logging off. Only text that parses to
        // exactly 1 turns it on: "1" enables it, "0" leaves it off, and "true" throws
        // NumberFormatException, which is logged and also leaves it off.
        int kLogOPen = XlUtil.GetResourceIdByName(m_AC, "string", "appflyer_debug");
        if (kLogOPen != 0) {
            String kLogOPenStr = m_AC.getResources().getString(kLogOPen);
            try {
                if (Integer.parseInt(kLogOPenStr) == 1) {
                    kEnabledDebugLog = true;
                }
            } catch (java.lang.NumberFormatException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        AppsFlyerLib.getInstance().setDebugLog(kEnabledDebugLog);

        // EventEnable
        AppsFlyerEventEnable();

        // The UID is read here and cached so GetAppsFlyerUID can return it without calling the SDK
        // again.
        m_kAppsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(m_AC);

        Log.i(TAG, "Initialized! UID:" + m_kAppsFlyerId);
        Log.i(TAG, "AppsFlyer sdk " + AppsFlyerLib.getInstance().getSdkVersion());

        // Each callback only writes to the log; conversion and attribution data are not stored or
        // passed anywhere else.
        AppsFlyerConversionListener kConversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.i(TAG, "onConversionDataSuccess: " + attrName + " = " + conversionData.get(attrName));
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.i(TAG, "onConversionDataFail: " + errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                Log.i(TAG, "onAppOpenAttribution: " + conversionData.toString());
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.i(TAG, "onAttributionFailure: " + errorMessage);
            }
        };

        // init registers the key and listener with the application context, and start follows it
        // so tracking begins with both already in place.
        AppsFlyerLib.getInstance().init(m_kDevKey, kConversionDataListener, m_AC.getApplicationContext());
        AppsFlyerLib.getInstance().start(m_AC.getApplication());

        // Hands the token read from Firebase's stored preferences to AppsFlyer for uninstall
        // measurement.
        AppsFlyerLib.getInstance().updateServerUninstallToken(m_AC, Firebase.getTokenFromPrefs());
    }

    /**
     * Passing false to anonymizeUser lets events carry user identifiers; Init calls this once, and
     * AppsFlyerEventDisable reverses it.
     */
    public static void AppsFlyerEventEnable() {
        if (m_AC == null) return;
        AppsFlyerLib.getInstance().anonymizeUser(false);
    }

    public static void AppsFlyerEventDisable() {
        if (m_AC == null) return;
        AppsFlyerLib.getInstance().anonymizeUser(true);
    }

    public static void SetUserEmails(String ... InEmailArr) {
        if (m_AC == null) return;
        // The SDK is told to send the addresses as SHA256 hashes rather than plain text.
        AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.SHA256, InEmailArr);
    }

    /**
     * Copies only String, Integer, Long, Float and Double values into the event map, and drops
     * other types such as Boolean, nested objects, arrays or JSONObject.NULL without notice. For
     * example, {"a":"x","b":true,"c":2} becomes {a=x, c=2}.
     */
    public static void AppsFlyerEvent(String InEventName, JSONObject InJsonObj) {
        if (m_AC == null) return;

        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        Iterator<String> kIter = InJsonObj.keys();

        while (kIter.hasNext())
        {
            try
            {
                String Key = kIter.next();
                Object Value = InJsonObj.get(Key);
                if (Value instanceof String)
                {
                    kEventValue.put(Key,Value);
                }
                else if(Value instanceof Integer)
                {
                    kEventValue.put(Key,Value);
                }
                else if(Value instanceof Long)
                {
                    kEventValue.put(Key,Value);
                }
                else if(Value instanceof Float)
                {
                    kEventValue.put(Key,Value);
                }
                else if(Value instanceof Double)
                {
                    kEventValue.put(Key,Value);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // When no value survived the filter, the event is sent with null instead of an empty map.
        if (kEventValue.isEmpty()) {
            AppsFlyerLib.getInstance().logEvent(m_AC, InEventName, null);
        }
        else {
            AppsFlyerLib.getInstance().logEvent(m_AC, InEventName, kEventValue);
        }

        Log.i(TAG, String.format("AppsFlyerEvent: %s json: %s", InEventName, kEventValue.toString()));
    }

    /**
     * Common sink for every named helper below; InParm is forwarded unchanged, and null is allowed
     * and logged as the text null.
     */
    public static void logEvent(String InEventName, Map<String, Object> InParm) {
        if (m_AC == null) return;

        AppsFlyerLib.getInstance().logEvent(m_AC, InEventName, InParm);

        if (InParm != null) Log.i(TAG, String.format("AppsFlyerEvent: %s parm: %s", InEventName, InParm.toString()));
        else Log.i(TAG, String.format("AppsFlyerEvent: %s parm: %s", InEventName, "null"));
    }

    public static void AppsFlyerEventPatchStart() {
        if (m_AC == null) return;
        logEvent("patch_start", null);
    }

    public static void AppsFlyerEventPatchEnd() {
        if (m_AC == null) return;
        logEvent("patch_end", null);
    }

    public static void AppsFlyerEventTouchStart() {
        if (m_AC == null) return;
        logEvent("tap_to_start", null);
    }

    /**
     * Registration attempt and completion events carry the caller's registration type under
     * RegType.
     */
    public static void AppsFlyerEventAccountMakeTry(String InRegType) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("RegType", InRegType);
        logEvent("af_try_registration", kEventValue);
    }

    public static void AppsFlyerEventAccountMakeOk(String InRegType) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("RegType", InRegType);
        logEvent("af_complete_registration", kEventValue);
    }

    public static void AppsFlyerEventCharacterMakeTry() {
        if (m_AC == null) return;
        logEvent("af_character_make_try", null);
    }

    public static void AppsFlyerEventCharacterMakeOk(String InRaceID) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("RaceID", InRaceID);
        logEvent("af_character_make_ok", kEventValue);
    }

    public static void AppsFlyerEventAchievedLevel(String InLevel) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("af_level", InLevel);
        // Adds the current account's user id from XlAccountAPI to the level event.
        kEventValue.put("af_param_1", XlAccountAPI.GetUserID());
        logEvent("af_level_achieved", kEventValue);
    }

    public static void AppsFlyerEventBeginTutorial(String InTutoID) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("TutoID", InTutoID);
        logEvent("tutorial_begin", kEventValue);
    }

    public static void AppsFlyerEventCompletedTutorial(String InTutoID) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("TutoID", InTutoID);
        logEvent("tutorial_complete", kEventValue);
    }

    /**
     * Same payload as AppsFlyerEventBeginTutorial, but logged under the af_ prefixed event name.
     */
    public static void xlAppsFlyerEventBeginTutorial(String InTutoID) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("TutoID", InTutoID);
        logEvent("af_tutorial_begin", kEventValue);
    }

    /**
     * Same payload as AppsFlyerEventCompletedTutorial, but logged under af_tutorial_completion.
     */
    public static void xlAppsFlyerEventCompletedTutorial(String InTutoID) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("TutoID", InTutoID);
        logEvent("af_tutorial_completion", kEventValue);
    }

    public static void AppsFlyerEventContentView() {
        if (m_AC == null) return;
        logEvent("af_content_view", null);
    }

    /**
     * The float price is boxed as a Float, the content type is always IAP and the quantity is
     * fixed at 1.
     */
    public static void AppsFlyerEventInitiatedCheckOut(float InPrice, String InContentID, String InCurrency) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("af_price", InPrice);
        kEventValue.put("af_content_type", "IAP");
        kEventValue.put("af_content_id", InContentID);
        kEventValue.put("af_currency", InCurrency);
        kEventValue.put("af_quantity", 1);
        logEvent("af_initiated_checkout", kEventValue);
    }

    public static void AppsFlyerEventPaymentInfo() {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        // af_success is always 1; no failure variant of this event exists here.
        kEventValue.put("af_success", 1);
        logEvent("af_add_payment_info", kEventValue);
    }

    /**
     * Uses af_revenue rather than af_price, unlike the checkout event, and adds the user id and
     * the order id from IAPHandler.
     */
    public static void AppsFlyerEventPayment(float InPrice, String InContentID, String InCurrency) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("af_revenue", InPrice);
        kEventValue.put("af_content_type", "IAP");
        kEventValue.put("af_content_id", InContentID);
        kEventValue.put("af_currency", InCurrency);
        kEventValue.put("af_quantity", 1);
        kEventValue.put("af_param_1", XlAccountAPI.GetUserID());
        kEventValue.put("af_param_2", IAPHandler.getOrderID());
        logEvent("af_purchase", kEventValue);
    }

    /**
     * The price here is an int, so it is boxed as an Integer rather than a Float.
     */
    public static void AppsFlyerEventSpentCredits(int InPrice, String InContentType, String InContentID) {
        if (m_AC == null) return;
        Map<String, Object> kEventValue =  new HashMap<String, Object>();
        kEventValue.put("af_content_type", InContentType);
        kEventValue.put("af_content_id", InContentID);
        kEventValue.put("af_price", InPrice);
        logEvent("af_spent_credits", kEventValue);
    }

    /**
     * Returns the UID captured during Init, which stays at its initial value if Init returned
     * early.
     */
    public static String GetAppsFlyerUID() {
        return m_kAppsFlyerId;
    }
}
