/*
 * Gathers static helpers that the SDK's screens and API call without an instance. Shared state
 * lives in static fields. One private preferences store holds the saved language, the device id
 * and the last credentials. m_LoadingDialog and m_LoadingAC track the single loading progress and
 * are touched only inside runOnUiThread. The volatile asset-pack fields are written by the APK
 * asset copy, the Play asset-pack listener and fetch failures, and the game polls them through
 * GetAssetPackDownloadInfo. Asset-pack results also reach the game as events through
 * XlAccountAPI.m_Inst's listener.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers shared by the whole SDK: resources read by name, the saved language, device and
 * network facts, dialogs and the loading progress, permissions, hashes and time stamps, files and
 * asset packs.
 */
public class XlUtil {
    private static final String TAG = "XlUtil";
    /**
     * Name of the single private preferences file that the language, device id, account and
     * password keys below all share.
     */
    private static final String STORE_NAME = "xl_XlUtil_prefs";
    private static final String LANGUAGE_KEY = "lang";
    private static final String DEVICE_ID_KEY = "deviceid";
    private static final String ACCOUNT_KEY = "account";
    private static final String PASSWORD_KEY = "password";
    /**
     * Sent with every request_permission call; onRequestPermissionsResult only logs it next to
     * each answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 9001;
    private static final String GMS_PACKAGE = "com.google.android.gms";
    /**
     * 62 characters (26 upper-case, 26 lower-case, 10 digits) that GetRandomString picks from with
     * equal chance.
     */
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Gates the logging of request URLs and replies, which carry login tokens. */
    public static final boolean DEBUG_LOG = false;

    // Asset-pack progress, read back through GetAssetPackDownloadInfo. The status uses Play Asset
    // Delivery's codes: 2 downloading or copying, 4 completed, 5 failed.
    public static volatile int m_nAssetPackStatus = 0;
    public static volatile long m_nBytesDownloaded = 0;
    /**
     * Zero while nothing is sized; copyAsset then leaves the percentage untouched rather than
     * divide by it.
     */
    public static volatile long m_nTotalBytesToDownload = 0;
    /**
     * Kept between 0 and 100: copyAsset caps it with Math.min, and the Play listener copies the
     * library's own percentage.
     */
    public static volatile int m_nTransferProgressPercentage = 0;

    static Activity m_Activity = null;
    /**
     * The one loading dialog, created lazily and reused across shows; it is replaced only when a
     * different activity asks for it.
     */
    static XlProgressDialog m_LoadingDialog = null;
    /**
     * The activity m_LoadingDialog was built with, compared in ShowLoadingProgress to spot a
     * change of host.
     */
    static Activity m_LoadingAC = null;
    /**
     * Created once by getAssetPackManager, which registers the state listener at the same moment,
     * so that listener is registered only once.
     */
    static AssetPackManager m_AssetPackManager = null;
    static final Random m_Random = new Random();

    public static void setActivity(Activity ac) {
        m_Activity = ac;
    }

    // ---- Resources -------------------------------------------------------------------------

    /** The id of the app's resource of this type and name, or 0 when there is none. */
    public static int GetResourceIdByName(Context ctx, String type, String name) {
        // Looks the name up in the calling context's own package.
        return GetResourceIdByName(ctx, ctx.getPackageName(), type, name);
    }

    public static int GetResourceIdByName(Context ctx, String packageName, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists, which the callers
        // below treat as absent.
        return ctx.getResources().getIdentifier(name, type, packageName);
    }

    /** The string resource's text, or "" (the literal) when it is absent or empty. */
    public static String GetStringResourceByName(Context ctx, String name) {
        int nID = GetResourceIdByName(ctx, "string", name);
        if (nID == 0)
            return "";
        String kValue = ctx.getString(nID);
        return kValue.isEmpty() ? "" : kValue;
    }

    /** The integer resource's value, or 0 when it is absent. */
    public static int GetIntResourceByName(Context ctx, String name) {
        int nID = GetResourceIdByName(ctx, "integer", name);
        if (nID == 0)
            return 0;
        return ctx.getResources().getInteger(nID);
    }

    private static Bundle getMetaData(Context ctx) {
        try {
            // GET_META_DATA is what makes the package manager fill info.metaData; an unknown
            // package name is logged and gives null.
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaData: " + e.getLocalizedMessage());
            return null;
        }
    }

    /** The manifest meta-data value as text, or "" when it is absent. */
    public static String getStringMetaData(Context ctx, String key) {
        Bundle data = getMetaData(ctx);
        // Bundle.get accepts any stored type, so numbers and booleans come back as text through
        // toString; an integer meta-data of 3 gives "3".
        Object value = (data == null) ? null : data.get(key);
        return (value == null) ? "" : value.toString();
    }

    /** The manifest meta-data boolean, or false when it is absent. */
    public static boolean getBooleanMetaData(Context ctx, String key) {
        Bundle data = getMetaData(ctx);
        // Bundle.getBoolean also falls back to false when the key holds a value that is not a
        // boolean.
        return data != null && data.getBoolean(key, false);
    }

    // ---- Language --------------------------------------------------------------------------

    /**
     * The device language: 0 the language code ("en"), 2 the country ("US"), any other value both
     * as a tag ("en-US"), the form the saved SDK language takes too.
     */
    public static String getDeviceLanguage(int nType) {
        // Read from the system resources, so this is the device's locale, which setLanguage's
        // changes to app resources do not affect.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        switch (nType) {
            case 0:
                return locale.getLanguage();
            case 2:
                return locale.getCountry();
            default:
                // Language "zh" with country "TW" gives "zh-TW"; with no country only "zh" is
                // returned.
                return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
        }
    }

    /** The language saved by setLanguage, or the device language when none is saved. */
    public static String loadLanguage(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // With nothing saved, the device tag from getDeviceLanguage(1) is returned, e.g. "en-US".
        return prefs.getString(LANGUAGE_KEY, getDeviceLanguage(1));
    }

    /**
     * Saves lang (a tag such as "ja" or "zh-TW"; "" goes back to the device language) when it
     * differs from the current one, applies it to ctx's resources in place and returns a context
     * carrying it, for attachBaseContext and onAttach.
     */
    public static Context setLanguage(Context ctx, String lang) {
        SharedPreferences prefs = ctx.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // A null or empty tag deletes the saved key, so later loadLanguage calls follow the device
        // language again.
        if (lang == null || lang.isEmpty()) {
            prefs.edit().remove(LANGUAGE_KEY).apply();
            lang = getDeviceLanguage(1);
        } else if (!lang.equals(loadLanguage(ctx))) {
            prefs.edit().putString(LANGUAGE_KEY, lang).apply();
        }
        Log.i(TAG, "setLanguage: " + lang);
        return applyLanguage(ctx, lang);
    }

    /** Applies the saved language to the activity at SDK start. */
    public static void readLanguage(Activity ac) {
        String lang = loadLanguage(ac);
        Log.i(TAG, "readLanguage: " + lang);
        applyLanguage(ac, lang);
    }

    private static Context applyLanguage(Context ctx, String lang) {
        Resources res = ctx.getResources();
        // A copy of the current configuration, so only the locale changes and the other settings
        // stay as they were.
        Configuration config = new Configuration(res.getConfiguration());
        // Underscore forms are accepted: "zh_TW" becomes "zh-TW" before being parsed as a language
        // tag.
        config.setLocale(Locale.forLanguageTag(lang.replace('_', '-')));
        // Changes ctx's own resources in place, which readLanguage relies on for the running
        // activity; the new context is for callers that attach a base context.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return ctx.createConfigurationContext(config);
    }

    // ---- Device ----------------------------------------------------------------------------

    /** A random id made on first use and kept in the app's preferences. */
    public static String getDeviceID(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // An empty stored value counts as missing, so a new id is generated then.
        String kID = prefs.getString(DEVICE_ID_KEY, "");
        if (kID.isEmpty()) {
            kID = UUID.randomUUID().toString();
            // The shown code never removes this key, so the same id is returned on later calls
            // until the app's preferences are cleared.
            prefs.edit().putString(DEVICE_ID_KEY, kID).apply();
        }
        return kID;
    }

    public static float getDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    /** True when the Google Play services app is installed and enabled. */
    public static boolean hasGooglePlayServices(Context ctx) {
        try {
            // The package's enabled flag; a package that is not found throws
            // NameNotFoundException, handled below as not installed.
            return ctx.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Google Play services not installed");
            return false;
        }
    }

    public static boolean IsAppInstalled(Context ctx, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which is
            // the false case.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Available memory in MB. */
    public static long getMemoryAvailable(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // 1048576 is 1024 × 1024, so bytes become whole MB rounded down: 3,221,225,472 bytes gives
        // 3072.
        return info.availMem / 1048576L;
    }

    /** Available external storage in MB. */
    public static long getExternalStorageAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Same conversion for the space free to the app on the primary external storage.
        return stat.getAvailableBytes() / 1048576L;
    }

    /** The emulator's tell-tale build value ("goldfish", "ranchu", ...), or "" on a device. */
    public static String getEmulator() {
        // Checked in this order; the first field containing a mark is returned as it stands, not
        // lower-cased.
        String[] kClues = {Build.HARDWARE, Build.PRODUCT, Build.MODEL, Build.FINGERPRINT};
        String[] kMarks = {"goldfish", "ranchu", "vbox86", "genymotion", "emulator", "sdk_gphone", "generic"};
        for (String kClue : kClues) {
            if (kClue == null)
                continue;
            // Locale.US keeps the lower-casing independent of the device language.
            String kLower = kClue.toLowerCase(Locale.US);
            for (String kMark : kMarks) {
                // A hardware value "Ranchu" contains "ranchu" after lower-casing and is returned
                // as "Ranchu".
                if (kLower.contains(kMark))
                    return kClue;
            }
        }
        return "";
    }

    public static boolean isEmulator() {
        return !getEmulator().isEmpty();
    }

    public static String getABIs() {
        // Comma-separated in the order the system lists them.
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /** The time-zone id, e.g. "Asia/Taipei". */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The current offset from GMT, e.g. "GMT+08:00". */
    public static String GetTimeZone() {
        // getOffset at the current instant includes daylight saving; dividing milliseconds by
        // 60000 gives minutes, so 28,800,000 ms is 480.
        int nMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = nMinutes < 0 ? '-' : '+';
        nMinutes = Math.abs(nMinutes);
        // 480 minutes becomes "GMT+08:00"; -330 takes sign '-' and 330 minutes, giving
        // "GMT-05:30". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, nMinutes / 60, nMinutes % 60);
    }

    /** A browser package that supports Custom Tabs, the default browser first, or null. */
    public static String getPackageNameToUse(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        // The address only serves to find which apps handle web pages; it is never opened.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        // The package that handles web pages by default, or null when there is none.
        String kDefault = (defaultInfo == null || defaultInfo.activityInfo == null) ? null : defaultInfo.activityInfo.packageName;
        String kFirst = null;
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            // A browser supports Custom Tabs when it offers a service for this action in its own
            // package.
            Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) == null)
                continue;
            // The default browser is returned as soon as it is found; otherwise the first
            // supporting package in query order wins.
            if (info.activityInfo.packageName.equals(kDefault))
                return kDefault;
            if (kFirst == null)
                kFirst = info.activityInfo.packageName;
        }
        return kFirst;
    }

    // ---- Network ---------------------------------------------------------------------------

    /**
     * 0 no connection, 1 Wi-Fi, 2 to 5 cellular 2G to 5G, -1 cellular of unknown generation
     * (also other connected transports).
     */
    public static int GetNetworkType(Context ctx) {
        // A null context counts as no connection.
        if (ctx == null)
            return 0;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network also gives 0.
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return 1;
        // Connected through something other than Wi-Fi or mobile gives -1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE)
            return -1;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // Wi-Fi calling is grouped with LTE as 4.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                // Any subtype not listed, including unknown, gives -1.
                return -1;
        }
    }

    /** The Wi-Fi signal as a level from 0 to 4. */
    public static int GetWifiSignalLevel(Context ctx) {
        if (ctx == null)
            return 0;
        // The Wi-Fi service is looked up on the application context, as WifiManager expects.
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wm == null) ? null : wm.getConnectionInfo();
        if (info == null)
            return 0;
        // With 5 levels the RSSI in dBm maps to 0 to 4, stronger signals giving higher levels.
        return WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    public static String GetNetworkTypeString(Context ctx) {
        // 0 and any unlisted value fall through to "none".
        switch (GetNetworkType(ctx)) {
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            case 5:
                return "5g";
            case -1:
                return "mobile";
            default:
                return "none";
        }
    }

    // ---- Dialogs, toasts, loading progress -------------------------------------------------

    /** A builder with the title and message set, not cancelable; the caller adds buttons and shows it. */
    public static AlertDialog.Builder GetDialog(Activity ac, String title, String message) {
        // Not cancelable, so BACK and touches outside do nothing; a button added by the caller has
        // to close it.
        return new AlertDialog.Builder(ac)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
    }

    /** Shows a message with an OK button; may be called from any thread. */
    public static void showMsgDialog(final Activity ac, final String msg) {
        if (ac == null)
            return;
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity can no longer show a window, so the message is dropped.
                if (ac.isFinishing())
                    return;
                // Empty title; a null listener makes OK simply close the dialog.
                GetDialog(ac, "", msg).setPositiveButton("OK", null).show();
            }
        });
    }

    public static void showToast(final Activity ac, final String msg) {
        if (ac == null)
            return;
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ac, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the one loading progress with this message; may be called from any thread. */
    public static void ShowLoadingProgress(final Activity ac, final String message) {
        if (ac == null)
            return;
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ac.isFinishing())
                    return;
                // A dialog belongs to the activity it was made with, so a new host gets a fresh
                // dialog and the old one is closed.
                if (m_LoadingDialog != null && m_LoadingAC != ac) {
                    m_LoadingDialog.dismiss();
                    m_LoadingDialog = null;
                }
                if (m_LoadingDialog == null) {
                    // The style is looked up by name and is 0 when the app has no such style.
                    m_LoadingDialog = new XlProgressDialog(ac, GetResourceIdByName(ac, "style", "xlRealTimeDialog"));
                    m_LoadingAC = ac;
                }
                // Set on reuse too, so calling again while it shows only changes the text.
                m_LoadingDialog.setMessage(message);
                m_LoadingDialog.show();
            }
        });
    }

    /** Hides the loading progress; nothing happens when none is showing. */
    public static void HideLoadingProgress(Activity ac) {
        if (ac == null)
            return;
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog object is kept after dismissing, so the next ShowLoadingProgress from
                // the same activity reuses it.
                if (m_LoadingDialog != null && m_LoadingDialog.isShowing())
                    m_LoadingDialog.dismiss();
            }
        });
    }

    public static void SetLoadingProgressMsg(Activity ac, final String message) {
        if (ac == null)
            return;
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before any ShowLoadingProgress there is no dialog and the call does nothing.
                if (m_LoadingDialog != null)
                    m_LoadingDialog.setMessage(message);
            }
        });
    }

    /** colorARGB as Color.parseColor reads it, e.g. "#FF00FF00"; a bad value is logged. */
    public static void SetLoadingProgressMsgColor(Activity ac, final String colorARGB) {
        if (ac == null)
            return;
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_LoadingDialog != null)
                        m_LoadingDialog.setMessageColor(colorARGB);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "SetLoadingProgressMsgColor: " + e.getLocalizedMessage());
                }
            }
        });
    }

    public static void SetLoadingProgressBarColor(Activity ac, final String colorARGB) {
        if (ac == null)
            return;
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_LoadingDialog != null)
                        m_LoadingDialog.setBarColor(colorARGB);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "SetLoadingProgressBarColor: " + e.getLocalizedMessage());
                }
            }
        });
    }

    // ---- UI helpers ------------------------------------------------------------------------

    /** Dims the view while it is pressed; the click listener still gets the click. */
    public static void setBtnTouchEffect(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // getActionMasked strips the pointer index bits, so events from a second finger
                // still match these cases.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL restores full opacity when the gesture is taken away, e.g. by a
                    // scrolling parent.
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });
    }

    public static void hideSoftKeyboard(Activity ac, View v) {
        if (v == null)
            return;
        InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token, so v must be attached to a window for it to take
        // effect.
        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /** Keeps the system font size from resizing the SDK layouts. */
    public static void DisableFontScale(Activity ac) {
        Resources res = ac.getResources();
        // Nothing to change when the scale is already 1.0.
        if (res.getConfiguration().fontScale == 1.0f)
            return;
        Configuration config = new Configuration(res.getConfiguration());
        config.fontScale = 1.0f;
        // Only this activity's resources change; the device setting stays as it is.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Keeps the SDK screens in the orientation the host shows now (still turning 180 degrees),
     * unless the host already asked for an orientation of its own.
     */
    public static void configRequestedOrientation(Activity ac) {
        // Any orientation the host already requested is left alone.
        if (ac.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            return;
        // A host now in landscape gets SENSOR_LANDSCAPE, which allows both landscape directions
        // but not portrait.
        if (ac.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** Keeps the window's content out of the display cutout (Android 9 and later). */
    public static void AvoidDisplayCutoutArea(Activity ac) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return;
        WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
        // NEVER lays the window's content out only outside the cutout area.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        ac.getWindow().setAttributes(lp);
    }

    /** At most 15 characters, letters and digits only. */
    public static InputFilter[] GetAccountInputFilter() {
        // LengthFilter first cuts the text at 15 characters, then the character filter drops
        // anything other than letters and digits.
        return new InputFilter[]{new InputFilter.LengthFilter(15), makeCharFilter("[A-Za-z0-9]")};
    }

    /** At most 15 characters, printable ASCII without spaces. */
    public static InputFilter[] GetPasswordInputFilter() {
        // [!-~] is the ASCII range from '!' to '~', so spaces, control characters and non-ASCII
        // characters are dropped.
        return new InputFilter[]{new InputFilter.LengthFilter(15), makeCharFilter("[!-~]")};
    }

    private static InputFilter makeCharFilter(final String kAllowed) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                // Each inserted character is tested alone against the pattern, and the allowed
                // ones are kept in order.
                for (int i = start; i < end; i++) {
                    String c = String.valueOf(source.charAt(i));
                    if (c.matches(kAllowed))
                        sb.append(c);
                }
                // Returning null tells the framework to accept the input unchanged; otherwise the
                // filtered text replaces it, so pasting "ab c" into the account field gives "abc".
                return (sb.length() == end - start) ? null : sb.toString();
            }
        };
    }

    // ---- Permissions -----------------------------------------------------------------------

    public static boolean check_permission(Context ctx, String permission) {
        // Checks against this process's pid and uid, so any context can be passed.
        return ctx.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions (Android 6 and later); the answer is logged by onRequestPermissionsResult. */
    public static void request_permission(Activity ac, String[] permissions) {
        // Below Android 6 permissions are granted at install time, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        // The answer arrives at the host activity's onRequestPermissionsResult with request code
        // 9001.
        ac.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Bounded by both arrays, since an interrupted request delivers empty arrays.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + permissions[i] + ": "
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        }
    }

    // ---- Account, web, intents -------------------------------------------------------------

    /** Keeps the credentials last entered on a successful create, link or login. */
    public static void SavePassword(Context ctx, String account, String password) {
        // Both keys are written in one edit and one apply, so they are stored together.
        ctx.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit()
                .putString(ACCOUNT_KEY, account)
                .putString(PASSWORD_KEY, password)
                .apply();
    }

    public static void openURL(Activity ac, Uri uri) {
        try {
            // ActivityNotFoundException means no app handles the address; it is logged and nothing
            // else happens.
            ac.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openURL: no app for " + uri);
        }
    }

    /** The app's Play Store page, in the store app or else in the browser. */
    public static void openGoogleStore(Activity ac, String packageName) {
        try {
            // The market scheme opens the store app; with no app for it the web page is opened
            // through openURL instead.
            ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openURL(ac, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    /** Opens the app behind the deep link redirect_scheme + extradata. */
    public static void openSocialApp(Activity ac, String redirect_scheme, String extradata) {
        // The two strings are joined exactly as given, with no separator added.
        openURL(ac, Uri.parse(redirect_scheme + extradata));
    }

    /** Starts pkg/className for a result, with data in the extra "data". */
    public static void openAppActivity(Activity ac, String pkg, String className, int requestCode, String data) {
        Intent intent = new Intent();
        // An explicit component, so only that package's class can receive the intent.
        intent.setComponent(new ComponentName(pkg, className));
        intent.putExtra("data", data);
        try {
            ac.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openAppActivity: not installed " + pkg);
        }
    }

    /** Whether the two addresses have the same scheme, host and port. */
    public static boolean IsSameOrigin(Uri a, Uri b) {
        // TextUtils.equals treats two nulls as equal; getPort is -1 when no port is written, so
        // the same host with and without ":443" compares as different.
        return TextUtils.equals(a.getScheme(), b.getScheme()) && TextUtils.equals(a.getHost(), b.getHost())
                && a.getPort() == b.getPort();
    }

    /** The query's pairs, values still encoded; empty for a null uri or no query. */
    public static Map<String, String> SplitQuery(Activity ac, Uri uri) {
        Map<String, String> args = new LinkedHashMap<String, String>();
        String kQuery = (uri == null) ? null : uri.getEncodedQuery();
        if (kQuery == null)
            return args;
        // Empty pieces from "&&" or a trailing "&" are skipped; for "a=1&b&a=2" the result is a →
        // "2" and b → "", a keeping its first position in the LinkedHashMap.
        for (String kPair : kQuery.split("&")) {
            if (kPair.isEmpty())
                continue;
            // Split at the first '=', so "t=x=y" gives t → "x=y"; a piece without '=' maps to "".
            int nIdx = kPair.indexOf('=');
            if (nIdx < 0)
                args.put(kPair, "");
            else
                args.put(kPair.substring(0, nIdx), kPair.substring(nIdx + 1));
        }
        return args;
    }

    /** Nested objects become HashMaps and arrays Lists. */
    public static HashMap<String, Object> JObjectToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value goes through jsonValue, so nesting is converted at any depth.
            map.put(key, jsonValue(json.get(key)));
        }
        return map;
    }

    private static Object jsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject)
            return JObjectToMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++)
                list.add(jsonValue(array.get(i)));
            return list;
        }
        // Strings, numbers, booleans and JSONObject.NULL are returned unchanged.
        return value;
    }

    // ---- Time, random, hash ----------------------------------------------------------------

    /** Seconds since the epoch. */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds, so 1,700,000,123,456 ms gives "1700000123".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /** Milliseconds since the epoch. */
    public static long getTimeStampLong() {
        return System.currentTimeMillis();
    }

    /** length random letters and digits. */
    public static String GetRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(RANDOM_CHARS.charAt(m_Random.nextInt(RANDOM_CHARS.length())));
        return sb.toString();
    }

    /** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
    public static String getMD5(String text) {
        try {
            // UTF-8 is chosen explicitly, so the hash does not depend on the device's default
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getMD5: " + e.getLocalizedMessage());
            return "";
        }
    }

    // ---- Files -----------------------------------------------------------------------------

    public static byte[] readFileToBytes(File file) throws IOException {
        // The array is sized once from the file's length in bytes.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int nOffset = 0;
            int nRead;
            // A read may return fewer bytes than asked, so the offset advances until the array is
            // full or the stream ends.
            while (nOffset < data.length && (nRead = in.read(data, nOffset, data.length - nOffset)) > 0)
                nOffset += nRead;
        } finally {
            in.close();
        }
        return data;
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static void removeDir(File dir) {
        // listFiles returns null for a plain file, which ends the recursion; folders are emptied
        // first because delete only removes empty directories.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children)
                removeDir(child);
        }
        dir.delete();
    }

    /** Copies one APK asset to targetPath; false when the asset is missing or the copy fails. */
    public static boolean copyAssetFile(Context ctx, String assetPath, String targetPath) {
        try {
            // Progress counting is off, so a single-file copy leaves the asset-pack fields alone.
            copyAsset(ctx.getAssets(), assetPath, new File(targetPath), false);
            return true;
        } catch (IOException e) {
            Log.i(TAG, "copyAssetFile " + assetPath + ": " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Copies an APK asset folder (or single asset) to targetPath, counting the bytes in
     * m_nBytesDownloaded and m_nTransferProgressPercentage against m_nTotalBytesToDownload.
     */
    public static boolean copyAssetFolder(Context ctx, String assetFolder, String targetPath) {
        try {
            copyAssetTree(ctx.getAssets(), assetFolder, new File(targetPath));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyAssetFolder " + assetFolder + ": " + e.getLocalizedMessage());
            return false;
        }
    }

    private static void copyAssetTree(AssetManager am, String assetPath, File target) throws IOException {
        // An empty or null list is taken as a file: that path is opened, and a missing asset then
        // throws IOException, which copyAssetFolder turns into false.
        String[] children = am.list(assetPath);
        if (children == null || children.length == 0) {
            copyAsset(am, assetPath, target, true);
            return;
        }
        // The target folder is created before its children are copied into it.
        target.mkdirs();
        for (String child : children)
            copyAssetTree(am, assetPath.isEmpty() ? child : assetPath + "/" + child, new File(target, child));
    }

    private static void copyAsset(AssetManager am, String assetPath, File target, boolean bCountProgress) throws IOException {
        InputStream in = am.open(assetPath);
        try {
            // Parent folders are created first; a bare file name has no parent to create.
            if (target.getParentFile() != null)
                target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int nRead;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((nRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, nRead);
                    if (bCountProgress) {
                        // With a total of 2,000,000 bytes, 500,000 copied gives 25; Math.min keeps
                        // the percentage at 100 if more bytes arrive than were sized.
                        m_nBytesDownloaded += nRead;
                        if (m_nTotalBytesToDownload > 0)
                            m_nTransferProgressPercentage = (int) Math.min(100, m_nBytesDownloaded * 100 / m_nTotalBytesToDownload);
                    }
                }
            } finally {
                // The nested finally blocks close the output and then the input, even when a read
                // or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Sums the sizes of every file below assetPath; an IOException on a path counts that path as
     * 0.
     */
    private static long getAssetSize(AssetManager am, String assetPath) {
        try {
            String[] children = am.list(assetPath);
            if (children == null || children.length == 0) {
                InputStream in = am.open(assetPath);
                try {
                    // The stream's available() is taken as the file's size.
                    return in.available();
                } finally {
                    in.close();
                }
            }
            long nSize = 0;
            for (String child : children)
                nSize += getAssetSize(am, assetPath.isEmpty() ? child : assetPath + "/" + child);
            return nSize;
        } catch (IOException e) {
            return 0;
        }
    }

    // ---- Asset packs -----------------------------------------------------------------------

    /** The folder that install-time packs are copied into, ending with "/". */
    public static String getInstalltimePath(Context ctx) {
        // Under the app's private files folder.
        return ctx.getFilesDir().getAbsolutePath() + "/aab_installtime_assetpack/";
    }

    /**
     * Sizes the install-time pack in the APK assets folder assetFolder and resets the progress,
     * then sends assetpack_prepared with tag ("" when the folder is missing or empty).
     */
    public static void prepareInstalltimePack(Activity ac, String assetFolder, String tag) {
        // A missing or empty folder sizes to 0, which is the failure case below.
        m_nTotalBytesToDownload = getAssetSize(ac.getAssets(), assetFolder);
        m_nBytesDownloaded = 0;
        m_nTransferProgressPercentage = 0;
        Log.i(TAG, "prepareInstalltimePack " + assetFolder + ": " + m_nTotalBytesToDownload + " bytes");
        if (m_nTotalBytesToDownload > 0) {
            // The status is not changed on success; copyInstalltimePack sets it when the copy
            // runs.
            notifyAssetPackEvent(XlAccountAPI.EVENTCALL_ASSETPACK_PREPARED, tag);
        } else {
            m_nAssetPackStatus = AssetPackStatus.FAILED;
            notifyAssetPackEvent(XlAccountAPI.EVENTCALL_ASSETPACK_PREPARED, "");
        }
    }

    /**
     * Copies the install-time pack assetFolder to targetPath, keeping the status and progress
     * current, then sends assetpack_completed with tag ("" on failure).
     */
    public static void copyInstalltimePack(Activity ac, String assetFolder, String targetPath, String tag) {
        // The copy runs on the calling thread, so the event below is sent only after it ends;
        // meanwhile other threads can poll the volatile fields for progress.
        m_nAssetPackStatus = AssetPackStatus.DOWNLOADING;
        m_nTotalBytesToDownload = getAssetSize(ac.getAssets(), assetFolder);
        m_nBytesDownloaded = 0;
        m_nTransferProgressPercentage = 0;
        // A zero size skips the copy and reports failure straight away.
        if (m_nTotalBytesToDownload > 0 && copyAssetFolder(ac, assetFolder, targetPath)) {
            m_nAssetPackStatus = AssetPackStatus.COMPLETED;
            notifyAssetPackEvent(XlAccountAPI.EVENTCALL_ASSETPACK_COMPLETED, tag);
        } else {
            m_nAssetPackStatus = AssetPackStatus.FAILED;
            notifyAssetPackEvent(XlAccountAPI.EVENTCALL_ASSETPACK_COMPLETED, "");
        }
    }

    /**
     * synchronized, so concurrent first calls still create one manager and register one listener.
     */
    private static synchronized AssetPackManager getAssetPackManager(Context ctx) {
        if (m_AssetPackManager == null) {
            // Built from the application context, so the manager keeps no reference to an
            // activity.
            m_AssetPackManager = AssetPackManagerFactory.getInstance(ctx.getApplicationContext());
            m_AssetPackManager.registerListener(new AssetPackStateUpdateListener() {
                @Override
                public void onStateUpdate(AssetPackState state) {
                    // Each update overwrites all four fields with the numbers of whichever pack
                    // the update is about.
                    m_nAssetPackStatus = state.status();
                    m_nBytesDownloaded = state.bytesDownloaded();
                    m_nTotalBytesToDownload = state.totalBytesToDownload();
                    m_nTransferProgressPercentage = state.transferProgressPercentage();
                    // Only final states send an event: COMPLETED with the pack's name, FAILED or
                    // CANCELED with ""; other states only update the fields.
                    switch (state.status()) {
                        case AssetPackStatus.COMPLETED:
                            notifyAssetPackEvent(XlAccountAPI.EVENTCALL_ASSETPACK_COMPLETED, state.name());
                            break;
                        case AssetPackStatus.FAILED:
                        case AssetPackStatus.CANCELED:
                            notifyAssetPackEvent(XlAccountAPI.EVENTCALL_ASSETPACK_COMPLETED, "");
                            break;
                    }
                }
            });
        }
        return m_AssetPackManager;
    }

    /** The on-demand pack's assets folder, or "" when it is not installed. */
    public static String GetOndemandAssetPath(Activity ac, String packName) {
        // Getting the manager here also registers the listener on first use; a pack that is not
        // installed has no location.
        AssetPackLocation location = getAssetPackManager(ac).getPackLocation(packName);
        if (location == null || location.assetsPath() == null)
            return "";
        return location.assetsPath();
    }

    /** Fetches the on-demand pack; its state updates arrive through the pack listener. */
    public static void DownloadOndemandAssetPack(Activity ac, final String packName) {
        // Reset before fetching so a poll does not show a previous pack's numbers; PENDING lasts
        // until the listener's first update.
        m_nAssetPackStatus = AssetPackStatus.PENDING;
        m_nBytesDownloaded = 0;
        m_nTotalBytesToDownload = 0;
        m_nTransferProgressPercentage = 0;
        // Only a failed fetch task is handled here; progress and completion come through the
        // listener registered in getAssetPackManager.
        getAssetPackManager(ac).fetch(Collections.singletonList(packName)).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "DownloadOndemandAssetPack " + packName + ": " + e.getLocalizedMessage());
                m_nAssetPackStatus = AssetPackStatus.FAILED;
                notifyAssetPackEvent(XlAccountAPI.EVENTCALL_ASSETPACK_COMPLETED, "");
            }
        });
    }

    public static void RemoveOndemandAssetPack(Activity ac, final String packName) {
        // The outcome is only logged; no event reaches the game.
        getAssetPackManager(ac).removePack(packName).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.i(TAG, "RemoveOndemandAssetPack " + packName + " removed");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "RemoveOndemandAssetPack " + packName + ": " + e.getLocalizedMessage());
            }
        });
    }

    /** 0 the status, 1 the bytes done, 2 the total bytes, 3 the percentage; 0 otherwise. */
    public static long GetAssetPackDownloadInfo(int nType) {
        // Each value is widened to long; 3 returns 0 to 100, and any other type than 0 to 3
        // returns 0.
        switch (nType) {
            case 0:
                return m_nAssetPackStatus;
            case 1:
                return m_nBytesDownloaded;
            case 2:
                return m_nTotalBytesToDownload;
            case 3:
                return m_nTransferProgressPercentage;
            default:
                return 0;
        }
    }

    private static void notifyAssetPackEvent(String kEvent, String kTag) {
        Log.i(TAG, kEvent + ": " + kTag);
        // Delivered only when XlAccountAPI.m_Inst exists; otherwise the event is only logged.
        if (XlAccountAPI.m_Inst != null)
            XlAccountAPI.m_Inst.notifyOnEventListener(kEvent, kTag);
    }
}
