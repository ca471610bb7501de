/*
 * Connects a host app to Firebase services: analytics events, remote config, Crashlytics keys, FCM
 * push tokens and notifications, email or anonymous auth, per-user Cloud Storage blobs, and
 * performance traces. Init must run first with an Activity, because it stores that Activity in
 * m_AC, and most other methods return early (or report failure) while m_AC is null. All state is
 * static and shared: the analytics, auth and storage handles set by Init, the crash-collection
 * flag read from the manifest, the FCM token kept in default SharedPreferences, and a map of open
 * traces keyed by tag. Asynchronous storage results reach the caller only through the single
 * OnEventListener, as a task code, a result code and a byte array with its length.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.XlWebDataAsynTask;
import com.dalrovel.sdk.kotlinUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * @Description : Classes for firebase SDK
 */

public class Firebase {
    private static final String TAG = "Firebase";
    /**
     * Prefix of remote config keys whose string values are gathered into one JSON object and
     * handed to XlAccountAPI after activation.
     */
    static final String REMOTE_CONFIG_KEY = "remote_";
    /**
     * Prefix of boolean remote config keys; each one that is true after activation is logged as an
     * analytics event with the key itself as the event name.
     */
    static final String REMOTE_CONFIG_PREDICT_KEY = "prediction_";

    /**
     * Result codes passed as iResult to onEventCall.
     */
    public static final int XL_STORAGE_FAIL = 0x00;
    public static final int XL_STORAGE_SUCCESS = 0x01;
    /**
     * Task codes passed as iTask to onEventCall, telling the listener which storage operation
     * finished.
     */
    public static final int XL_STORAGE_UPLOAD = 0x01;
    public static final int XL_STORAGE_DOWNLOAD = 0x02;
    public static final int XL_STORAGE_DELETE = 0x03;

    private static FirebaseAnalytics m_FirebaseAnalytics;
    /**
     * Channel id used both when Init creates the notification channel and when sendNotification
     * builds a notification, so the two must stay equal.
     */
    private static String m_ChannelId = "fcm_default_channel";
    /**
     * Set only by Init; the null checks throughout this class use it as the "initialized" flag.
     */
    private static Activity m_AC;
    private static FirebaseAuth m_Auth;
    private static FirebaseStorage m_Storage;
    /**
     * Created on the first performanceTraceStart call; holds at most one running trace per tag.
     */
    private static Map<String, Trace> m_kTraceList;
    private static Trace m_Trace;
    /**
     * Starts true but Init overwrites it from manifest meta-data; every Crashlytics call here is
     * skipped while it is false.
     */
    private static boolean m_bCrashEnable = true;
    final FirebaseRemoteConfig m_FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();


    /**
     * Callback for storage results; data is empty with size 0 on failures, uploads and deletes,
     * and holds the downloaded bytes on a successful download.
     */
    public interface OnEventListener{
        void onEventCall(int iTask, int iResult, byte[] data, int iSize);
    }

    /**
     * Single listener; a later setOnEventListener call replaces the earlier one, and while it is
     * null results are dropped.
     */
    static OnEventListener m_OnEventListener;

    public static void setOnEventListener(OnEventListener listener)
    {
        m_OnEventListener = listener;
    }

    static void notifyOnEventListener(int iTask, int iResult, byte[] data, int iSize)
    {
        if (m_OnEventListener != null)
        {
            m_OnEventListener.onEventCall(iTask, iResult, data, iSize);
        }
    }

    /**
     * Initializes FirebaseApp before any getInstance call, then stores the Activity so the guarded
     * methods start working. EventEnable is called after both m_AC and m_FirebaseAnalytics are
     * set, because it returns early on a null m_AC and dereferences the analytics handle.
     */
    static public void Init(Activity ac)
    {
        Log.i(TAG, "FirebaseApp Init");
        FirebaseApp.initializeApp(ac);

        m_AC = ac;

        // Obtain the FirebaseAnalytics instance.
        m_FirebaseAnalytics = FirebaseAnalytics.getInstance(ac);
        // 300000 ms is five minutes of inactivity before analytics starts a new session.
        m_FirebaseAnalytics.setSessionTimeoutDuration(300000);

        EventEnable();

        // Only the value 2 in the integer resource skips the remote config fetch; any other value
        // fetches.
        if( 2 == XlUtil.GetIntResourceByName(m_AC, "xlgoogle_firebase_disable") ){
            Log.i(TAG, "Google firebase RemoteConfigFetch disable");
        }else{
            RemoteConfigFetch();
        }

        // The manifest meta-data decides whether Crashlytics keys are written at all, here and in
        // every later crash method.
        m_bCrashEnable = XlUtil.getBooleanMetaData(ac, "firebase_crashlytics_collection_enabled");
        Log.i(TAG, "firebase_crashlytics_collection_enabled: " + m_bCrashEnable);
        if (m_bCrashEnable) {
            // Seeds the Crashlytics user with the account id known at startup;
            // SetGameStartCrashLog and SetUserID overwrite it later.
            FirebaseCrashlytics.getInstance().setUserId(XlAccountAPI.GetUserID());
            FirebaseCrashlytics.getInstance().setCustomKey("AccountID", XlAccountAPI.GetUserID());
            FirebaseCrashlytics.getInstance().setCustomKey("DeviceID", XlUtil.getDeviceID(ac));
            FirebaseCrashlytics.getInstance().setCustomKey("sdk_version", "6.10.10");
        }else
        {
            Log.i(TAG, "Crashlytics Initialed Failed");
        }

        // Channels exist only from API 26; on older devices the builder's channel id has no
        // effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(m_ChannelId,
                    "FCM Notification",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("FCM");
            NotificationManager notificationManager = m_AC.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        m_Storage = FirebaseStorage.getInstance();

        m_Auth = FirebaseAuth.getInstance();
    }

    /**
     * Fetches remote config with no caching, then activates it so the getters return the fetched
     * values rather than the previously active set. Both listeners run on completion; the fetch
     * listener is bound to m_AC, so the Tasks API detaches it when that Activity stops.
     */
    public static void RemoteConfigFetch()
    {
        try {
            // An expiration of 0 makes every call go to the server instead of reusing a cached
            // fetch.
            long cacheExpiration = 0; // 0 means no cache, fetch immediately
            FirebaseRemoteConfig.getInstance().fetch(cacheExpiration)
                    .addOnCompleteListener(m_AC, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.i(TAG, "Remote Config Fetch Succeeded");

                                FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                    public void onComplete(@NonNull Task<Boolean> task) {
                                        if (task.isSuccessful()) {
                                            Log.i(TAG, "FirebaseRemoteConfig activate");

                                            // prediction
                                            Set<String> kPredictionKeys = FirebaseRemoteConfig.getInstance().getKeysByPrefix(REMOTE_CONFIG_PREDICT_KEY);
                                            Log.i(TAG, "Get prediction Keys:" + kPredictionKeys.size());

                                            // For example a key "prediction_churn" set to true
                                            // logs an event named "prediction_churn" with no
                                            // parameters; false keys log nothing.
                                            for( String sKey: kPredictionKeys ){
                                                Boolean bOn = FirebaseRemoteConfig.getInstance().getBoolean(sKey);
                                                Log.i(TAG, String.format("Firebase prediction key: %s value: %s", sKey, Boolean.toString(bOn)));
                                                if( bOn ) {
                                                    m_FirebaseAnalytics.logEvent(sKey, null);
                                                }
                                            }

                                            // remote config
                                            Set<String> kRemoteKeys = FirebaseRemoteConfig.getInstance().getKeysByPrefix(REMOTE_CONFIG_KEY);
                                            Log.i(TAG, "Get remote Keys:" + kRemoteKeys.size());

                                            // With no remote keys SetRemoteConfigData is not
                                            // called, so whatever it received earlier stays in
                                            // place.
                                            if(kRemoteKeys.size() > 0) {
                                                JSONObject kRemoteConfigJson = new JSONObject();
                                                try {
                                                    // Every value is read as a string, so a numeric
                                                    // config value 5 is stored as "5".
                                                    for (String sRemoteKey : kRemoteKeys) {
                                                        String sValue = FirebaseRemoteConfig.getInstance().getString(sRemoteKey);
                                                        Log.i(TAG, String.format("Firebase remote key: %s value: %s", sRemoteKey, sValue));

                                                        kRemoteConfigJson.put(sRemoteKey, sValue);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                XlAccountAPI.m_Inst.SetRemoteConfigData(kRemoteConfigJson);
                                            }
                                        }else
                                        {
                                            Log.i("TAG", "FirebaseRemoteConfig activate error:"+task.getException());
                                        }
                                    }
                                });
                            } else {
                                Log.i(TAG, "Remote Config Fetch Failed");
                            }
                        }
                    });
        }catch (Exception e)
        {
            Log.i(TAG, "Remote Config Fetch Exception: " + e.toString());
        }
    }

    /**
     * Always throws an unchecked exception that nothing here catches, so the calling thread fails
     * unless its caller catches it.
     */
    static public void forceJavaCrash()
    {
        throw new RuntimeException("This is a crash");
    }

    /**
     * Replaces the startup Crashlytics user id and AccountID key with the in-game account, and
     * adds server and character ids; later calls overwrite the same keys.
     */
    static public void SetGameStartCrashLog(String sUserId, String sServerId, String sCharacterId)
    {
        if( m_AC == null ) {
            return;
        }

        if (!m_bCrashEnable) {
            return;
        }
        FirebaseCrashlytics.getInstance().setUserId(sUserId);
        FirebaseCrashlytics.getInstance().setCustomKey("AccountID", sUserId);
        FirebaseCrashlytics.getInstance().setCustomKey("ServerID", sServerId);
        FirebaseCrashlytics.getInstance().setCustomKey("CharacterID", sCharacterId);
        Log.i(TAG, String.format("SetGameStartCrashLog AccountID: %s ServerID: %s CharacterID: %s", sUserId, sServerId, sCharacterId));
    }

    /**
     * Writes one Crashlytics custom key; calling again with the same key overwrites its value.
     */
    static public void SetCrashLog(String key, String sLog)
    {
        if( m_AC == null ) {
            return;
        }

        if (!m_bCrashEnable) {
            return;
        }
        FirebaseCrashlytics.getInstance().setCustomKey(key, sLog);
    }

    static public StackTraceElement[] parseStackTraceString(String stackTraceString)
    {
        List<StackTraceElement> stackTraceElements = new ArrayList<>();
        stackTraceElements.add(new StackTraceElement(stackTraceString, "", "", 0));
        return stackTraceElements.toArray(new StackTraceElement[0]);
    }

    /**
     * Expects exactly three strings: exception name, reason and stack trace text. sList must be
     * non-null because its length is logged before any check; any length other than 3 returns
     * without recording.
     */
    static public void recordException(String[] sList)
    {
        Log.i(TAG, "recordException list: " + sList.length);
        if( m_AC == null ) {
            return;
        }

        if (!m_bCrashEnable) {
            return;
        }
        if (sList.length != 3)
        {
            return;
        }
        // The name is only logged; the recorded Throwable carries just the reason as its message.
        String exceptionName = sList[0];
        String reason = sList[1];
        String stacktrace = sList[2];
        Log.i(TAG, String.format("Exception name: %s\nreason: %s\nstacktrace: %s\n", exceptionName, reason, stacktrace));
        try {
            Throwable throwable = new Throwable(reason);
            StackTraceElement[] stackTrace = parseStackTraceString(stacktrace);
            // Replaces the Throwable's own stack, which would point into this method, with the
            // single element built from the passed text.
            throwable.setStackTrace(stackTrace);
            throwable.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Exception e)
        {
            Log.i(TAG, "recordException error: " + e);
        }
    }

    /**
     * Records an existing Throwable as a non-fatal Crashlytics report, after printing it to the
     * log.
     */
    static public void recordException(Throwable e)
    {
        if( m_AC == null ) {
            return;
        }

        if (!m_bCrashEnable) {
            return;
        }
        Log.i(TAG, "recordException " + e.toString());
        e.printStackTrace();

        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * SharedPreferences key for the FCM token; an empty value means push is off, which is what
     * IsPushEnable checks.
     */
    static private final String STORE_TOKEN_KEY = "fcm_token";
    /**
     * apply updates the in-memory preferences at once and writes to disk later, so
     * getTokenFromPrefs called right afterwards already sees the new token.
     */
    static public void saveTokenToPrefs(String token) {

        if( m_AC == null ) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_AC);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(STORE_TOKEN_KEY, token);
        editor.apply();
        Log.i(TAG, "save fcm token: " + token);
    }

    /**
     * Returns "" both before Init and when no token was ever saved.
     */
    static public String getTokenFromPrefs() {

        if( m_AC == null ) {
            return "";
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_AC);
        return preferences.getString(STORE_TOKEN_KEY, "");
    }

    /**
     * Formats the current local date as yyyy.MM.dd inside parentheses, appended to the push
     * toasts.
     */
    static private String getDate()
    {
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("(yyyy.MM.dd)");
        return dateFormat.format(currentTime);
    }

    /**
     * Requests notification permission through kotlinUtil, then fetches the FCM token
     * asynchronously; the toast is shown immediately, before and regardless of the token outcome.
     * On failure the stored token is left unchanged, so IsPushEnable keeps its earlier answer.
     */
    static public void EnablePush()
    {
        if( m_AC == null ) {
            return;
        }

        Log.i(TAG, "EnablePush");

        kotlinUtil.Companion.checkPushNotificationPermission(m_AC);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.i(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.i(TAG, "EnablePush FCM getToken: "+ token);
                        // The token is saved first because the AppsFlyer call and
                        // sendPushTokenToXLSDKUrl both read it back from preferences.
                        saveTokenToPrefs(token);
                        AIHelp.setPushToken(token);
                        AppsFlyerLib.getInstance().updateServerUninstallToken(m_AC, getTokenFromPrefs());
                        sendPushTokenToXLSDKUrl(XlAccountAPI.GetUserID());
                    }
                });

        XlUtil.showToast(m_AC, m_AC.getResources().getString(XlUtil.GetResourceIdByName(m_AC, "string","x_agreeview_push_ok")) + getDate());
    }

    /**
     * Clears push on a new thread: deletes the FCM token, stores "" so IsPushEnable turns false,
     * and reports the empty token to the server for the current user. The toast below may appear
     * before that thread finishes.
     */
    static public void DisablePush()
    {

        if( m_AC == null ) {
            return;
        }

        Log.i(TAG, "DisablePush");
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().deleteToken();
                saveTokenToPrefs("");
                sendPushTokenToXLSDKUrl(XlAccountAPI.GetUserID());
            }
        }).start();

        XlUtil.showToast(m_AC, m_AC.getResources().getString(XlUtil.GetResourceIdByName(m_AC, "string","x_agreeview_push_no")) + getDate());

    }

    /**
     * True only when a non-empty token is stored, so it reflects the last EnablePush or
     * DisablePush outcome, not the system permission.
     */
    static public boolean IsPushEnable() {
        return !getTokenFromPrefs().isEmpty();
    }

    /**
     * Sends the stored token (empty after DisablePush) and the given user id to the account
     * server. XlAccountAPI.MakeArg and MakeURL build the request from those argument codes, and
     * XlWebDataAsynTask runs it in the background.
     */
    static public void sendPushTokenToXLSDKUrl(String userId)
    {

        if( m_AC == null ) {
            return;
        }

        String token = getTokenFromPrefs();
        if( token != null) {
            // Report the user's current FCM token (empty when push is disabled)
            HashMap<String, String> hmVal = new HashMap<String, String>();
            XlAccountAPI.MakeArg(hmVal, 9, userId);
            XlAccountAPI.MakeArg(hmVal, 8, token);
            String url = XlAccountAPI.MakeURL(7, hmVal);

            Log.i(TAG, url);

            XlWebDataAsynTask task = new XlWebDataAsynTask(m_AC, false);
            task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
                @Override
                public void onCompleted(String response)
                {
                    // A response with "status" equal to "1" counts as success; either outcome is
                    // only logged, and a response that is not JSON just prints the parse error,
                    // with no retry.
                    Log.i(TAG, "sendPushTokenToXLSDKUrl: " + response);
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if(responseObj.getString("status").equals("1")) {
                            Log.i(TAG, "Send fcm to xlsdk url success!");
                        } else {
                            Log.i(TAG, "Send fcm to xlsdk url fail!");
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            task.execute(url);
        }
    }

    /**
     * Passes the id and message to kotlinUtil's permission-checking display path instead of
     * building the notification here.
     */
    static public void showNotification(final int notificationId, final RemoteMessage remoteMessage)
    {

        if( m_AC == null ) {
            return;
        }

        kotlinUtil.Companion.checkPushNotificationPermissionAndShow(m_AC, notificationId, remoteMessage);

    }

    /**
     * Builds and posts a high-priority notification from the message's notification payload on the
     * channel created in Init.
     */
    static public void sendNotification(int notificationId, RemoteMessage remoteMessage) {

        if( m_AC == null ) {
            return;
        }

        Log.i(TAG, "sendNotification! message: " + (remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : null));
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(m_AC, m_ChannelId);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Reuses the Activity's current intent, so tapping the notification reopens the Activity
        // with that intent.
        Intent intent = m_AC.getIntent();

        int flag;
        // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, here the
        // notification id; FLAG_IMMUTABLE is added from API 26 on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(m_AC.getApplicationContext(), notificationId /* Request code */, intent,
                flag);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Title and body fall back to "" when the message has no notification payload, so a
        // data-only message posts an empty notification.
        String title = "";
        if ( remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null ) {
            title = remoteMessage.getNotification().getTitle();
        }

        String body = "";
        if ( remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null ) {
            body = remoteMessage.getNotification().getBody();
        }

        // getIdentifier returns 0 when a resource is missing, so the launcher icon falls back to
        // app_icon; if both are missing, decodeResource yields null and no large icon is set.
        int drawableLargeIconResId = m_AC.getResources().getIdentifier("ic_launcher", "mipmap", m_AC.getPackageName());
        if(drawableLargeIconResId == 0){
            drawableLargeIconResId = m_AC.getResources().getIdentifier("app_icon", "mipmap", m_AC.getPackageName());
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(m_AC.getResources(), drawableLargeIconResId);
        if(largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        // From API 21 the small icon comes from the ic_push_small drawable, and the optional
        // xlpush_small_icon_color string must be a value Color.parseColor accepts, such as
        // "#FF8800".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon((m_AC.getResources().getIdentifier("ic_push_small", "drawable", m_AC.getPackageName())));
            int checkRes = m_AC.getResources().getIdentifier("xlpush_small_icon_color", "string", m_AC.getPackageName());
            if (checkRes != 0) {
                notificationBuilder.setColor(Color.parseColor(m_AC.getResources().getString(checkRes)));
            }
        } else {
            notificationBuilder.setSmallIcon(drawableLargeIconResId);
        }


        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);

        notificationBuilder.setTicker(title);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        // Shows the id as text, so id 7 displays "7".
        notificationBuilder.setContentInfo(notificationId + "");

        // The notification is removed from the shade once tapped.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) m_AC.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting again with the same id replaces the existing notification; CancelNotification
        // with that id removes it.
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
        Log.i(TAG, "sendNotification! Build.VERSION:" + Build.VERSION.SDK_INT);
    }

    /**
     * Dereferences m_AC directly, so it needs Init to have run first.
     */
    static public void CancelNotification(int notificationId)
    {
        NotificationManager notificationManager =
                (NotificationManager) m_AC.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notificationId);
    }

    /**
     * Turns analytics collection on; Init calls this, so collection is on after Init until
     * EventDisable is called.
     */
    static public void EventEnable()
    {
        if( m_AC == null ) {
            return;
        }

        m_FirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    static public void EventDisable()
    {
        if( m_AC == null ) {
            return;
        }

        m_FirebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }

    static public void SetUserProperty(String name, String value)
    {
        if( m_AC == null ) {
            return;
        }

        m_FirebaseAnalytics.setUserProperty(name, value);
    }

    /**
     * Copies a JSON object into a Bundle and logs it as an analytics event. Only String, Integer,
     * Long, Float and Double values are kept; booleans, nested objects, arrays and JSON nulls are
     * left out. For example {"a":"x","b":2,"c":true} gives a as a string, b as an int, and drops
     * c. kJson must be non-null.
     */
    static public void FirebaseEvent(String sEventName, JSONObject kJson)
    {
        if( m_AC == null ) {
            return;
        }

        Bundle params = new Bundle();
        Iterator<String> iter = kJson.keys();
        while(iter.hasNext()){
            try {
                String key = iter.next();
                Object obj = kJson.get(key);
                if (obj instanceof String) {
                    params.putString(key, (String) obj);
                } else if (obj instanceof Integer) {
                    params.putInt(key, (int) obj);
                } else if (obj instanceof Long) {
                    params.putLong(key, (long) obj);
                } else if (obj instanceof Float) {
                    params.putFloat(key, (float) obj);
                } else if (obj instanceof Double) {
                    params.putDouble(key, (double) obj);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // When no value survived the conversion, the event is logged with null parameters instead
        // of an empty Bundle.
        if(params.isEmpty()) {
            m_FirebaseAnalytics.logEvent(sEventName, null);
        } else {
            m_FirebaseAnalytics.logEvent(sEventName, params);
        }
        Log.i(TAG, String.format("FirebaseEvent: %s json: %s", sEventName, params.toString()));
    }

    /**
     * All the Event helpers below send their events through this method; null parameters are
     * passed straight to Firebase.
     */
    static public void logEvent(String sEventName, Bundle kParm)
    {
        if( m_AC == null ) {
            return;
        }

        m_FirebaseAnalytics.logEvent(sEventName, kParm);

        if( kParm != null ) {
            Log.i(TAG, String.format("FirebaseEvent: %s parm: %s", sEventName, kParm.toString()));
        }else
        {
            Log.i(TAG, String.format("FirebaseEvent: %s parm: null", sEventName));
        }
    }

    static public void EventPatchStart()
    {
        if( m_AC == null ) {
            return;
        }

        logEvent("patch_start", null);
    }

    static public void EventPatchEnd()
    {
        if( m_AC == null ) {
            return;
        }

        logEvent("patch_end", null);
    }

    static public void EventTouchStart()
    {
        if( m_AC == null ) {
            return;
        }

        logEvent("tap_to_start", null);
    }

    /**
     * Logs a registration attempt, with the registration type in "RegType"; EventAccountMakeOk
     * logs the success with the same parameter.
     */
    static public void EventAccountMakeTry(String sType)
    {
        if( m_AC == null ) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("RegType", sType);
        logEvent("account_make_try", params);
    }

    static public void EventAccountMakeOk(String sType)
    {
        if( m_AC == null ) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("RegType", sType);
        logEvent("account_make_ok", params);
    }

    static public void EventCharacterMakeTry()
    {
        if( m_AC == null ) {
            return;
        }

        logEvent("character_make_try", null);
    }

    /**
     * The passed class id is stored under the "RaceID" parameter.
     */
    static public void EventCharacterMakeOk(String sClassID)
    {
        if( m_AC == null ) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("RaceID", sClassID);
        logEvent("character_make_ok", params);
    }

    /**
     * The level is sent as a string parameter, not a number.
     */
    static public void EventAchievedLevel(String sLevel)
    {
        if( m_AC == null ) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("level", sLevel);
        logEvent("level_up", params);
    }

    static public void EventBeginTutorial(String sID)
    {
        if( m_AC == null ) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("TutoID", sID);
        logEvent("tutorial_begin", params);
    }

    static public void EventCompletedTutorial(String sID)
    {
        if( m_AC == null ) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("TutoID", sID);
        logEvent("tutorial_complete", params);
    }

    static public void EventContentView()
    {
        if( m_AC == null ) {
            return;
        }

        logEvent("content_view", null);
    }

    /**
     * Logs BEGIN_CHECKOUT for one in-app item. The float price is widened to double, so 0.5f stays
     * 0.5 while 4.99f becomes 4.989999771118164; sType is sent as the currency code.
     */
    static public void EventInitiatedCheckOut(float fPrice, String sID, String sType)
    {
        if( m_AC == null ) {
            return;
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, sID);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "IAP");
        params.putString(FirebaseAnalytics.Param.CURRENCY, sType);
        params.putDouble(FirebaseAnalytics.Param.PRICE, fPrice);
        params.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
    }

    static public void EventPaymentInfo()
    {
        if( m_AC == null ) {
            return;
        }

        logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, null);
    }

    /**
     * Same item fields as EventInitiatedCheckOut, but logs PURCHASE with the amount under VALUE
     * instead of PRICE.
     */
    static public void EventPayment(float fPrice, String sID, String sType)
    {
        if( m_AC == null ) {
            return;
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, sID);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "IAP");
        params.putString(FirebaseAnalytics.Param.CURRENCY, sType);
        params.putDouble(FirebaseAnalytics.Param.VALUE, fPrice);
        params.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        logEvent(FirebaseAnalytics.Event.PURCHASE, params);
    }

    /**
     * Logs virtual currency spending: sWhere as the item name, sToken as the currency name, count
     * as a long value.
     */
    static public void EventSpendCredits(int count, String sToken, String sWhere)
    {
        if( m_AC == null ) {
            return;
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, sWhere);
        params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, sToken);
        params.putLong(FirebaseAnalytics.Param.VALUE, count);
        logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
    }

    /**
     * Sets the analytics user id and, when crash collection is enabled, the Crashlytics user id
     * too.
     */
    static public void SetUserID(String id)
    {
        if( m_AC == null ) {
            return;
        }

        Log.i(TAG, "SetUserID: "+ id);
        if(m_FirebaseAnalytics != null) {
            m_FirebaseAnalytics.setUserId(id);
        }

        if (m_bCrashEnable) {
            FirebaseCrashlytics.getInstance().setUserId(id);
        }
    }

    /**
     * Creates a Firebase Auth user with email and password; the outcome is only logged. Relies on
     * m_Auth set by Init, and the listener is bound to m_AC.
     */
    static public void RegisterEmail(String sID, String sPW)
    {
        if( m_AC == null ) {
            return;
        }

        m_Auth.createUserWithEmailAndPassword(sID, sPW)
                .addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "createUserWithEmail:success");
                        } else {
                            Log.i(TAG, "createUserWithEmail:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Signs in with email and password; as with registration, success or failure is only logged.
     */
    static public void SignInWithEmail(String sID, String sPW)
    {
        if( m_AC == null ) {
            return;
        }

        m_Auth.signInWithEmailAndPassword(sID, sPW)
                .addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "signInWithEmail:success");
                        } else {
                            Log.i(TAG, "signInWithEmail:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Starts an anonymous Firebase Auth session that LinkAnonymousWithEmail can later upgrade.
     */
    static public void SignInAnonymously()
    {
        if( m_AC == null ) {
            return;
        }

        m_Auth.signInAnonymously()
                .addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "signInAnonymously:success");
                        } else {
                            Log.i(TAG, "signInAnonymously:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Attaches an email credential to the signed-in user, keeping the same account; it does
     * nothing when no user is signed in.
     */
    static public void LinkAnonymousWithEmail(String sID, String sPW)
    {
        if( m_AC == null ) {
            return;
        }

        if( m_Auth.getCurrentUser() == null ) {
            return;
        }

        AuthCredential credential = EmailAuthProvider.getCredential(sID, sPW);
        m_Auth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "linkWithCredential:success");
                        } else {
                            Log.i(TAG, "linkWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Signs out of Firebase Auth only; analytics and Crashlytics ids stay as they were.
     */
    static public void SignOut()
    {
        if( m_AC == null ) {
            return;
        }

        m_Auth.signOut();
    }

    /**
     * Resolves the storage folder for the current account as root/packageName/userId, so package
     * com.example.game and user 1234 give com.example.game/1234. It returns null before Init,
     * without a storage instance, or when the user id is empty.
     */
    static private StorageReference GetStorageReference()
    {

        if( m_AC == null ) {
            return null;
        }

        if (m_Storage == null) {
            return null;
        }

        StorageReference sr = m_Storage.getReference().child(m_AC.getPackageName());

        String sUserID = XlAccountAPI.GetUserID();
        if( !sUserID.isEmpty() ) {
            return sr.child(sUserID);
        }

        Log.i(TAG, "Login first.");
        return null;

    }

    /**
     * Uploads the whole data array to the user's folder under sName. Each call reports exactly one
     * upload result to the listener: at once on an early return, otherwise from the failure or
     * success callback.
     */
    static public void UploadData(byte[] data, int size, String sName)
    {
        if( m_AC == null ) {
            notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference sr = GetStorageReference();
        if(sr == null)
        {
            notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference fileRef = sr.child(sName);

        UploadTask uploadTask = fileRef.putBytes(data);

        // Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                Log.i(TAG, "Upload failed.");
                exception.printStackTrace();
                notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // taskSnapshot.getMetadata() contains file metadata such as size, content-type, etc.
                Log.i(TAG, String.format("Upload success: %s size: %.2f KB", taskSnapshot.getUploadSessionUri(), taskSnapshot.getTotalByteCount()/1024.0));
                notifyOnEventListener(XL_STORAGE_UPLOAD, XL_STORAGE_SUCCESS, new byte[0], 0);
            }
        });
    }

    /**
     * Downloads sName from the user's folder into memory and passes the bytes to the listener.
     * getBytes is capped at 1 MB, so a file of 1,048,577 bytes or more reaches the failure
     * listener instead.
     */
    static public void DownloadData(String sName)
    {
        if( m_AC == null ) {
            notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference sr = GetStorageReference();
        if(sr == null)
        {
            notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference fileRef = sr.child(sName);
        final String sTempFileName = fileRef.getName();


        long ONE_MEGABYTE = 1024 * 1024;
        fileRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                Log.i(TAG, String.format("Download success: %s size: %.2f KB", sTempFileName, bytes.length/1024.0));
                notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_SUCCESS, bytes, bytes.length);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle any errors
                Log.i(TAG, "Download failed: " + sTempFileName);
                exception.printStackTrace();
                notifyOnEventListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, new byte[0], 0);
            }
        });

    }

    /**
     * Deletes sName from the user's folder, reporting success or failure to the listener with
     * empty data.
     */
    static public void DeleteData(String sName)
    {
        if( m_AC == null ) {
            notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference sr = GetStorageReference();
        if(sr == null)
        {
            notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_FAIL, new byte[0], 0);
            return;
        }

        StorageReference fileRef = sr.child(sName);

        final String sTempFileName = fileRef.getName();
        fileRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // File deleted successfully
                Log.i(TAG, "Delete success: " + sTempFileName);
                notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_SUCCESS, new byte[0], 0);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Uh-oh, an error occurred!
                Log.i(TAG, "Delete failed: " + sTempFileName);
                notifyOnEventListener(XL_STORAGE_DELETE, XL_STORAGE_FAIL, new byte[0], 0);
            }
        });
    }

    /**
     * Creates and starts a performance trace under sTag, skipping attributes whose value is null.
     * Starting a tag already in the map replaces that entry, so later metric and stop calls reach
     * only the newest trace.
     */
    static public void performanceTraceStart(String sTag, Map<String, String> kAttributes)
    {
        if( m_AC == null ) {
            return;
        }

        Log.i(TAG, "performanceTraceStart: " + sTag);
        if( m_kTraceList == null ) {
            m_kTraceList = new HashMap<String, Trace>();
        }

        Trace kTrace = FirebasePerformance.getInstance().newTrace(sTag);

        if(kAttributes != null) {
            for (String sKey : kAttributes.keySet()) {
                String sVal = kAttributes.get(sKey);
                if (sVal != null) {
                    kTrace.putAttribute(sKey, sVal);
                }
            }
        }
        m_kTraceList.put(sTag, kTrace);
        kTrace.start();
    }

    /**
     * Adds Count to the named metric of the running trace for sTag; an unknown tag is only logged.
     */
    static public void performanceTraceMetric(String sTag, String sMetricName, int Count)
    {
        if( m_AC == null ) {
            return;
        }

        Log.i(TAG, "performanceTraceMetric: " + sTag + " metricName: " + sMetricName + " increment: " + Count);
        if( m_kTraceList == null ) {
            return;
        }

        Trace trace = m_kTraceList.get(sTag);
        if(trace != null) {
            trace.incrementMetric(sMetricName, Count);
        }else
        {
            Log.i(TAG, "Trace not found.");
        }
    }

    /**
     * Stops the trace and removes it from the map, so a later metric call with this tag logs
     * "Trace not found." and a second stop does nothing.
     */
    static public void performanceTraceStop(String sTag)
    {
        if( m_AC == null ) {
            return;
        }

        Log.i(TAG, "performanceTraceStop: " + sTag);
        if( m_kTraceList == null ) {
            return;
        }

        Trace trace = m_kTraceList.get(sTag);
        if(trace != null) {
            trace.stop();
            m_kTraceList.remove(sTag);
        }
    }
}
