/*
 * Collects app lifecycle, login, payment and ad events as JSON records, queues them in memory and
 * posts them to a configurable HTTP or HTTPS endpoint from one background scheduler. Init reads
 * the upload mode from a resource, starts the scheduler and logs the open-app and start-client
 * events. The XlEvent_ and EventLog_ helpers build a remark object and pass it to OnEventLog,
 * which adds shared account and device fields, numbers the record and hands it to Queue.
 * UploadTask runs Dequeue repeatedly, which sends either the oldest record or the whole queue as
 * one JSON array, and removes records only on HTTP 200. Queue, OnEventLog and the event helpers
 * return early while the scheduler is null, so nothing is recorded before Init or SetEnable(1), or
 * after Shutdown.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares one queue, one counter and one scheduler.
 */
public final class XlHttpLog {
    final static String TAG = "XlHttpLog";

    // Events
    public static final int	EVENT_OPEN_APP					= 0;
    public static final int 	EVENT_START_CLIENT			    = 1;
    public static final int 	EVENT_TAP_TO_START				= 3;
    public static final int 	EVENT_SHOW_LOGIN_VIEW			= 4;
    public static final int 	EVENT_ACCOUNT_MAKE_TRY		    = 5;
    public static final int 	EVENT_ACCOUNT_MAKE_OK			= 6;
    public static final int 	EVENT_ACCOUNT_FIRST_MAKE	    = 7;
    public static final int 	EVENT_LOGIN_SUCCEEDED_TOGAME	= 14;
    public static final int 	EVENT_SHOW_ANNOUNCE				= 15;
    public static final int 	EVENT_SHOW_SERVER_LIST			= 16;
    public static final int 	EVENT_SELECT_SERVER			    = 17;
    public static final int 	EVENT_CLICK_ENTER_WORLD			= 18;
    public static final int 	EVENT_GET_CHARACTER_LIST		= 19;
    public static final int 	EVENT_CLICK_CREATE_CHARACTER	= 20;
    public static final int 	EVENT_CREATE_CHARACTER_SUCCEEDED= 21;
    public static final int 	EVENT_ENTER_MAIN_SCENE		    = 24;
    public static final int 	EVENT_PATCH_START			    = 101;
    public static final int 	EVENT_PATCH_ERROR			    = 102;
    public static final int 	EVENT_PATCH_END				    = 109;
    public static final int 	EVENT_ADS_CALL                  = 110; //ADS 广告调用
    public static final int 	EVENT_ADS_FINISH                = 111; //ADS 广告结束

    public static final int 	EVENT_PAY_SHOW_LIST				= 900;
    public static final int 	EVENT_PAY_CHECKOUT				= 901;
    public static final int 	EVENT_PAY_CALL				    = 902;
    public static final int 	EVENT_PAY_CANCEL				= 903;
    public static final int 	EVENT_PAY_SUCCESS				= 904;
    public static final int 	EVENT_PAY_DONE				    = 905;
    public static final int 	EVENT_PAY_RETRY				    = 906;

    public static final int 	EVENT_DEBUG_LOG				= -1;

    /**
     * JSON keys written into every record by OnEventLog; kCOUNTRY and kLANGUAGE go out under short
     * wire names that differ from the constant names.
     */
    public static final String kEVENTID		    = "eventID";
    public static final String kDEVICEID		= "deviceid";
    public static final String kACCOUNTID		= "accountid";
    public static final String kCHARACTERID	    = "cid";
    public static final String kSERVERID		= "sid";
    public static final String kTIMESTAMP		= "timestamp";
    public static final String kAPPID			= "appid";
    public static final String kPLATFORM		= "platform";
    public static final String kCHANNEL		    = "channel";
    public static final String kREMARK		    = "remark";
    public static final String kSESSIONID		= "sessionid";
    public static final String kCOUNT		    = "count";
    public static final String kCOUNTRY		    = "cy";
    public static final String kLANGUAGE		= "lang";

    /**
     * Stored under kREMARK when the remark is null or empty, so every record carries the key as a
     * string.
     */
    public static final String kNULL_REMARK	= "{}";

    /**
     * Used as both connect and read timeout, in milliseconds as HttpURLConnection expects, so a
     * slow endpoint fails each phase after about one second.
     */
    static final int nTimeOut = 1000;

    /**
     * Left at its default of zero, so the first upload runs at once; with period 1 and
     * MILLISECONDS the task runs again one millisecond after each run ends.
     */
    private static long m_nUpload_Schedule_InitialDelay;
    private static long m_nUpload_Schedule_Period = 1;
    private static TimeUnit m_kUpload_Schedule_TimeUnit = TimeUnit.MILLISECONDS;

    /**
     * Init starts the scheduler only when this is 1; SetEnable changes it.
     */
    private static int m_nEnable = 1;

    private static Activity m_kMainAc;
    /**
     * OnEventLog pre-increments this, so the first record gets count 1.
     */
    public static int m_nLogCount = 0;
    private static int m_nLogMode = 0; // 1: send one log per upload, otherwise send all queued logs in one batch
    private static String m_kUrlString = "https://telemetry.example/test/";
    private static ScheduledExecutorService m_kScheduledExecutorService = null;
    /**
     * A synchronized list because OnEventLog adds from caller threads while Dequeue reads and
     * removes on the scheduler thread.
     */
    private static List<XlLogObject> m_kLogs = Collections.synchronizedList(new ArrayList<XlLogObject>());
    /**
     * Snapshot of the batch being posted in batch mode; it is cleared after every attempt,
     * whatever the result.
     */
    private static List<XlLogObject> m_kLogsSended = new ArrayList<XlLogObject>();

    /**
     * Space-separated counts of the current batch, such as "3 4 5 ", filled by getLogsSendedString
     * and used only in log messages.
     */
    private static String m_kLogEventCounts = "";

    /**
     * A null or empty url keeps the current endpoint; the normal Init then runs.
     */
    public static void Init(Activity main_ac, String url) {
        if (url != null && !url.isEmpty()) {
            m_kUrlString = url;
        }

        Init(main_ac);
    }

    public static void Init(Activity main_ac) {
        // Any value other than 1 selects batch uploads.
        m_nLogMode = XlUtil.GetIntResourceByName(main_ac, "xlhttplog_mode");

        Log.i(TAG, "Init. xlhttplog_mode: " + m_nLogMode);

        m_kMainAc = main_ac;

        // Repeated Init calls neither start a second scheduler nor log the start events again;
        // when m_nEnable is not 1 nothing starts and every logging call does nothing.
        if (m_kScheduledExecutorService == null && m_nEnable == 1) {
            // The scheduler must exist before the OnEventLog calls below, because OnEventLog drops
            // events while it is null.
            newScheduledExecutorService();

            // Saving the flag before logging means later Init runs skip the open-app event once
            // XlAccountAPI reports it set.
            if (XlAccountAPI.GetUserOpenApp() == 0) {
                XlAccountAPI.SaveUserOpenApp();
                OnEventLog(EVENT_OPEN_APP, null);
            }

            XlEvent_StartClient();
        }
    }

    /**
     * Takes effect on the next send, because every send reads m_kUrlString again and picks http or
     * https from it.
     */
    public static void SetLogUrl(String url) {
        if (url != null && !url.isEmpty()) {
            m_kUrlString = url;
            Log.i(TAG, "SetLogUrl " + m_kUrlString);
        }
    }

    /**
     * Creates a new single-thread executor each call, so callers first check the field is null.
     * scheduleWithFixedDelay times the next run from the end of the previous one, so sends never
     * overlap.
     */
    static void newScheduledExecutorService() {
        m_kScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        m_kScheduledExecutorService.scheduleWithFixedDelay(
                new UploadTask(), m_nUpload_Schedule_InitialDelay, m_nUpload_Schedule_Period,
                m_kUpload_Schedule_TimeUnit);
    }

    /**
     * shutdownNow interrupts a running send, and nulling the field makes Queue, OnEventLog and
     * Dequeue return early. Records still in m_kLogs are kept and go out after a later restart.
     */
    public static void Shutdown() {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        m_kScheduledExecutorService.shutdownNow();
        m_kScheduledExecutorService = null;
    }

    /**
     * The count is kept beside the JSON only for log messages.
     */
    public static void Queue(final String json_string, int nLogCount) {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        XlLogObject obj = new XlLogObject(json_string, nLogCount);
        m_kLogs.add(obj);
        Log.d(TAG, json_string);
    }

    /**
     * Runs on the scheduler thread and makes one upload attempt per run.
     */
    private static class UploadTask implements Runnable {
        @Override
        public void run() {
            Dequeue();
        }
    }

    /**
     * In mode 1 the oldest record is sent alone and removed only on 200, so a failing record is
     * retried on every run before any later record goes out. Otherwise the whole queue is
     * snapshotted into m_kLogsSended, posted as one array, and on 200 exactly those records are
     * removed.
     */
    private static void Dequeue() {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        if (m_kLogs.size() == 0) {
            return;
        }

        if (m_nLogMode == 1) {
            XlLogObject obj = m_kLogs.get(0);

            int code = SendLogObject(obj);
            if (code == 200) {
                m_kLogs.remove(obj);
            }
        }
        else {
            // Because each attempt below clears m_kLogsSended, the next run normally finds it
            // empty and takes a fresh snapshot.
            if (m_kLogsSended.size() > 0) {
                Log.i(TAG, "wait batch http connect finish");
            }
            else {
                // size() is read on every pass, so records added by other threads during the copy
                // join this batch.
                for (int i = 0; i < m_kLogs.size(); i++) {
                    m_kLogsSended.add(m_kLogs.get(i));
                }

                int code = SendLogObject(null);
                if (code == 200) {
                    // Removes only the snapshot entries, matched by identity, so records queued
                    // during the send remain. Example: queue holds A and B, the snapshot takes
                    // both, C arrives during the post; on 200 A and B go and C waits for the next
                    // batch.
                    for (int i = 0; i < m_kLogsSended.size(); i++) {
                        m_kLogs.remove(m_kLogsSended.get(i));
                    }
                    m_kLogsSended.clear();
                    m_kLogEventCounts = "";
                }
                else {
                    // m_kLogs is left untouched on failure, so the same records plus any new ones
                    // are resent on the next run.
                    m_kLogsSended.clear();
                    m_kLogEventCounts = "";
                }
            }
        }
    }

    // Builds a JSON array of the logs in the current batch and records their counts
    static String getLogsSendedString() {
        // Reset so the counts describe only this batch. A record whose JSON fails to parse is left
        // out of the array, but its count is still listed and it is still removed after a 200.
        m_kLogEventCounts = "";
        JSONArray array = new JSONArray();
        for (int i = 0; i < m_kLogsSended.size(); i++) {
            try {
                // Each stored string is parsed back into an object, so the body is an array of
                // objects such as [{...},{...}] rather than an array of strings.
                array.put(new JSONObject(m_kLogsSended.get(i).m_kJsonLog));
            }
            catch (Exception e) {
                Log.i(TAG, String.format("exception %s json_string: %s", e.getLocalizedMessage(), m_kLogsSended.get(i).m_kJsonLog));
            }
            m_kLogEventCounts += m_kLogsSended.get(i).m_nLogCount + " ";
        }
        return array.toString();
    }

    /**
     * A null obj means batch mode, with the body built from m_kLogsSended; otherwise only that
     * record is sent. Returns the HTTP status, or 0 when stopped or when the request threw.
     */
    private static int SendLogObject(XlLogObject obj) {
        if (m_kScheduledExecutorService == null) {
            Log.d(TAG, "SendLogObject fail, ScheduledExecutorService is null");
            return 0;
        }

        // The transport is chosen by the URL's scheme.
        if (m_kUrlString.startsWith("https:")) {
            return httpS(obj);
        }
        else {
            // Any URL not starting with "https:" goes through http().
            return http(obj);
        }
    }

    /**
     * code stays 0 if any step throws, which Dequeue handles like any other non-200 result.
     */
    private static int http(XlLogObject obj) {
        HttpURLConnection conn = null;
        int code = 0;
        String logEventCounts = "";

        try {
            // FirebasePerfUrlConnection.instrument wraps the connection so Firebase Performance
            // Monitoring records the request.
            conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(m_kUrlString).openConnection());
            conn.setReadTimeout(nTimeOut);
            conn.setConnectTimeout(nTimeOut);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // getOutputStream opens the connection, so every property above must be set first; the
            // batch body is built only now, from m_kLogsSended as it is at this moment.
            OutputStream os = conn.getOutputStream();
            {
                String json_string = "";
                if (obj == null) {
                    json_string  = getLogsSendedString();
                    logEventCounts = m_kLogEventCounts;
                }
                else {
                    json_string = obj.m_kJsonLog;
                    logEventCounts = "" + obj.m_nLogCount;
                }
                Log.d(TAG, String.format("connect %s send: %s", logEventCounts, json_string));
                // getBytes() uses the platform default charset, which is UTF-8 on Android,
                // matching the declared Content-Type.
                os.write(json_string.getBytes());
            }
            os.flush();
            os.close();

            // getResponseCode waits for the status within the read timeout; only 200 counts as
            // success, so any other code, 2xx included, leads to a resend.
            code = conn.getResponseCode();
            if (code == 200) {
                Log.d(TAG, String.format("connect %s send success: %s", logEventCounts, conn.getResponseMessage()));
            }
            else {
                Log.d(TAG, String.format("connect %s send fail: %s", logEventCounts,  code));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    // getInputStream throws an IOException for error statuses or a failed
                    // connection; it is caught here so disconnect still runs.
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
        }

        return code;
    }

    /**
     * Same request as http(), but the connection is cast to HttpsURLConnection and failures go to
     * Log.i instead of printed stack traces.
     */
    private static int httpS(XlLogObject obj) {
        HttpsURLConnection conn = null;
        int code = 0;
        String logEventCounts = "";

        try {
            conn = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(new URL(m_kUrlString).openConnection());
            conn.setReadTimeout(nTimeOut);
            conn.setConnectTimeout(nTimeOut);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            OutputStream os = conn.getOutputStream();
            {
                String json_string = "";
                if (obj == null) {
                    json_string  = getLogsSendedString();
                    logEventCounts = m_kLogEventCounts;
                }
                else {
                    json_string = obj.m_kJsonLog;
                    logEventCounts = "" + obj.m_nLogCount;
                }
                Log.d(TAG, String.format("connect %s send: %s", logEventCounts, json_string));
                os.write(json_string.getBytes());
            }
            os.flush();
            os.close();

            code = conn.getResponseCode();
            if (code == 200) {
                Log.d(TAG, String.format("connect %s send success: %s", logEventCounts, conn.getResponseMessage()));
            }
            else {
                Log.d(TAG, String.format("connect %s send fail: %s", logEventCounts, code));
            }
        }
        catch (Exception e) {
            Log.i(TAG, String.format("connect exception: %s", e.getLocalizedMessage()));
        } finally {
            if (conn != null) {
                try {
                    conn.getInputStream().close();
                } catch (IOException e) {
                    Log.i(TAG, String.format("connect exception: %s", e.getLocalizedMessage()));
                }
                conn.disconnect();
            }
        }

        return code;
    }

    /**
     * Synchronized on the class, so the counter increment and the enqueue happen together and
     * counts in m_kLogs stay in ascending order across threads.
     */
    static public synchronized void OnEventLog(int nEventID, JSONObject kRemark) {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kCOUNT, ++m_nLogCount);
            jsonObject.put(kEVENTID, nEventID);
            jsonObject.put(kDEVICEID, XlUtil.getDeviceID(m_kMainAc));
            jsonObject.put(kACCOUNTID, XlAccountAPI.GetUserID());
            jsonObject.put(kCHARACTERID, XlAccountAPI.GetCharid());
            jsonObject.put(kSERVERID, XlAccountAPI.GetWorldid());
            jsonObject.put(kTIMESTAMP, XlUtil.getTimeStamp());
            jsonObject.put(kAPPID, XlAccountAPI.m_kAppid);
            jsonObject.put(kPLATFORM, "android");
            jsonObject.put(kCHANNEL, XlAccountAPI.m_kChannel);
            jsonObject.put(kSESSIONID, XlAccountAPI.GetSessionID());
            jsonObject.put(kCOUNTRY, XlUtil.getDeviceLanguage(2));
            jsonObject.put(kLANGUAGE, XlUtil.loadLanguage(m_kMainAc));

            // The remark is stored as its serialized string, not as a nested object, so a receiver
            // has to parse it a second time.
            if (kRemark == null || kRemark.length() == 0 ) {
                jsonObject.put(kREMARK, kNULL_REMARK);
            }
            else {
                jsonObject.put(kREMARK, kRemark.toString());
            }
        } catch (Exception e) {
            // If a put throws, the fields after it are missing, but the partial record is still
            // queued.
            e.printStackTrace();
        }

        // Matches the kCOUNT just written, because the class lock is still held.
        Queue(jsonObject.toString(), m_nLogCount);
    }

    /**
     * Same record as the int overload, but kEVENTID holds a string; both overloads share the
     * counter and the lock.
     */
    static public synchronized void OnEventLog(String kEventID, JSONObject kRemark) {
        if (m_kScheduledExecutorService == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(kCOUNT, ++m_nLogCount);
            jsonObject.put(kEVENTID, kEventID);
            jsonObject.put(kDEVICEID, XlUtil.getDeviceID(m_kMainAc));
            jsonObject.put(kACCOUNTID, XlAccountAPI.GetUserID());
            jsonObject.put(kCHARACTERID, XlAccountAPI.GetCharid());
            jsonObject.put(kSERVERID, XlAccountAPI.GetWorldid());
            jsonObject.put(kTIMESTAMP, XlUtil.getTimeStamp());
            jsonObject.put(kAPPID, XlAccountAPI.m_kAppid);
            jsonObject.put(kPLATFORM, "android");
            jsonObject.put(kCHANNEL, XlAccountAPI.m_kChannel);
            jsonObject.put(kSESSIONID, XlAccountAPI.GetSessionID());
            jsonObject.put(kCOUNTRY, XlUtil.getDeviceLanguage(2));
            jsonObject.put(kLANGUAGE, XlUtil.loadLanguage(m_kMainAc));

            if (kRemark == null || kRemark.length() == 0) {
                jsonObject.put(kREMARK, kNULL_REMARK);
            } else {
                jsonObject.put(kREMARK, kRemark.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Queue(jsonObject.toString(), m_nLogCount);
    }

    /**
     * Device details are gathered on a new thread so Init returns without waiting; the event is
     * logged when that thread finishes, so its count can come after events logged in the meantime.
     */
    public static void XlEvent_StartClient() {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        if (m_kMainAc == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sdkver", "6.10.10");
                    jsonObject.put("osversion", Build.VERSION.RELEASE);
                    jsonObject.put("osapi", Build.VERSION.SDK_INT);
                    // ApplicationInfo.minSdkVersion exists only from API 24 (N), so older devices
                    // send no minapi.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        jsonObject.put("minapi", m_kMainAc.getApplicationInfo().minSdkVersion);
                    }

                    jsonObject.put("targetapi", m_kMainAc.getApplicationInfo().targetSdkVersion);
                    jsonObject.put("hardware", Build.DEVICE);
                    jsonObject.put("memory", XlUtil.getMemoryAvailable(m_kMainAc) + "(M)");
                    jsonObject.put("storage", XlUtil.getExternalStorageAvailable() + "(M)");

                    jsonObject.put("adid", XlAccountAPI.GetADID());

                    jsonObject.put("emulator", XlUtil.isEmulator() ? "1" : "0");
                    jsonObject.put("emulatorName", XlUtil.getEmulator());
                    jsonObject.put("abis", XlUtil.getABIs());

                    jsonObject.put("timezone", XlUtil.GetTimeZone());
                    jsonObject.put("netype", XlUtil.GetNetworkTypeString(m_kMainAc));
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                // If any put above threw, the fields added before it are still sent.
                OnEventLog(EVENT_START_CLIENT, jsonObject);
            }
        }).start();
    }

    /**
     * The remark is {"method": type}; with a null type, put removes the key, leaving an empty
     * remark that OnEventLog replaces with "{}".
     */
    public static void XlEvent_AccountMakeTry(String type) {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OnEventLog(EVENT_ACCOUNT_MAKE_TRY, jsonObject);
    }

    /**
     * Same remark shape as XlEvent_AccountMakeTry, logged under EVENT_ACCOUNT_MAKE_OK.
     */
    public static void XlEvent_AccountMakeOk(String type) {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OnEventLog(EVENT_ACCOUNT_MAKE_OK, jsonObject);
    }

    /**
     * Same remark shape again, logged under EVENT_ACCOUNT_FIRST_MAKE.
     */
    public static void XlEvent_AccountFirstMake(String type) {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OnEventLog(EVENT_ACCOUNT_FIRST_MAKE, jsonObject);
    }

    /**
     * Logged with no remark, so the record carries "{}".
     */
    public static void XlEvent_LoginSuccessToGame() {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        OnEventLog(EVENT_LOGIN_SUCCEEDED_TOGAME, null);
    }

    /**
     * The remark holds the product, order and payload strings of the retried purchase; any null
     * argument drops its key.
     */
    public static void EventLog_purchase_retry(String productId,String orderId, String payload) {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productId", productId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("payload", payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OnEventLog(EVENT_PAY_RETRY, jsonObject);
    }

    /**
     * The remark holds the ad unit and uid; null arguments drop their keys.
     */
    public static void EventLog_Ads_Call(String unit_id, String uid) {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("unitid", unit_id);
            jsonObject.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OnEventLog(EVENT_ADS_CALL, jsonObject);
    }

    /**
     * Adds the finish status to the same fields as EventLog_Ads_Call.
     */
    public static void EventLog_Ads_Finish(String unit_id, String uid, String status) {
        if (m_kScheduledExecutorService == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("unitid", unit_id);
            jsonObject.put("uid", uid);
            jsonObject.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OnEventLog(EVENT_ADS_FINISH, jsonObject);
    }

    /**
     * 1 starts a scheduler if none runs, 0 stops it, and other values are stored but change
     * nothing now. Unlike Init, enabling here logs no start events.
     */
    public static void SetEnable(int nEnable) {
        m_nEnable = nEnable;
        if (m_nEnable == 1) {
            if (m_kScheduledExecutorService == null) {
                newScheduledExecutorService();
                Log.d(TAG, "HttpLog Start");
            }
        }
        else if (m_nEnable == 0) {
            Shutdown();
            Log.d(TAG, "HttpLog Stop");
        }
    }

    /**
     * Queue entry pairing a serialized record with its count; it keeps Object's identity equality,
     * which the removals in Dequeue match on.
     */
    static class XlLogObject  {
        public int     m_nExecuteCount = 0;
        public String  m_kJsonLog = "";
        public int     m_nLogCount = 0;

        public void IncExecuteCount() {
            m_nExecuteCount ++;
        }

        XlLogObject(String strJson, int count) {
            m_kJsonLog = strJson;
            m_nLogCount = count;
        }
    }
}
