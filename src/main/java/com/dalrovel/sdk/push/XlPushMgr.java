/*
 * Schedules local notifications with AlarmManager and keeps each one as a JSON record in a private
 * SharedPreferences store, keyed by push ID, so resetPushEvents can schedule them again later.
 * setPush saves the record, sets an alarm whose PendingIntent targets XlPushService with the alarm
 * action, then sends the service a push action. cancelPush cancels the matching alarm, sends a
 * cancel action and removes the record. The same store also holds the boolean push switch, which
 * clearAllPush keeps. The service is started only while the store has at least one entry, and that
 * count includes the switch.
 */
package com.dalrovel.sdk.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.kotlinUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class XlPushMgr {
    private static final String TAG = "XlPushMgr";

    //Start key
    static final String INTENT_ACTION_SHOWEVENTS = "xlPushMgr_intent_action_SHOWEVENTS";
    static final String INTENT_ACTION_SERVICE_RESTART = "xlPushMgr_intent_action_SERVICE_RESTART";
    static final String INTENT_ACTION_ALARM = "xlPushMgr_intent_action_ALARM";
    static final String INTENT_ACTION_PUSH = "xlPushMgr_intent_action_PUSH";
    static final String INTENT_ACTION_CANCELPUSH = "xlPushMgr_intent_action_CANCELPUSH";

    static final String INTENT_ACTION_PUSHSWITCH = "xlPushMgr_intent_action_PUSHSWITCH";

    /**
     * Shared by every store method; each record lives under its push ID as text, so ID 7 is stored
     * under key "7".
     */
    static final String STORE_NAME = "xl_PushMgr_Prefs";

    /**
     * Field names inside each JSON record, reused as intent extra names; "pushsw" is instead the
     * preference key of the boolean switch.
     */
    static final String STORE_KEY_PUSHID = "pushid";
    static final String STORE_KEY_TITLE = "title";
    static final String STORE_KEY_TEXT = "text";
    static final String STORE_KEY_DAILY = "daily";
    static final String STORE_KEY_TIMESTAMP = "timestamp";
    static final String STORE_KEY_PUSHSWITCH = "pushsw";
    //End key

    static final String MSG_NOT_START_SERVICE = "No push event need send to PushService.";

    //Function start;
    public static void init(Context oCtx) {
        if(oCtx == null) {
            return;
        }
        // Logs the stored entries first, then starts the service only if the store is non-empty.
        showAllSavePushData(oCtx);
        startPushService(oCtx);
    }

    public static void startService(Context oCtx, Intent oIT) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oCtx.startService(oIT);
        }
        else {
            oCtx.startService(oIT);
        }
    }

    public static void startPushService(Context oCtx) {
        if(oCtx == null) {
            return;
        }
        // The count includes the switch entry, so a store that holds only the switch still starts
        // the service.
        if (getSavePushCount(oCtx) <= 0) {
            Log.d(TAG, MSG_NOT_START_SERVICE);
            return;
        }
        //If save push events > 0 start service
        try {
            Intent oIT = new Intent(oCtx, XlPushService.class);
            startService(oCtx, oIT);
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Same guard as above, but starts the service with the caller's intent, action and extras.
     */
    public static void startPushService(Context oCtx, Intent oIT) {
        if(oCtx == null) {
            return;
        }
        if (getSavePushCount(oCtx) <= 0) {
            Log.d(TAG, MSG_NOT_START_SERVICE);
            return;
        }
        //If save push events > 0 start service
        try {
            startService(oCtx, oIT);
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Same guard, with a fresh service intent that carries only the given action.
     */
    public static void startPushService(Context oCtx, String kKey) {
        if(oCtx == null) {
            return;
        }
        if (getSavePushCount(oCtx) <= 0) {
            Log.d(TAG, MSG_NOT_START_SERVICE);
            return;
        }
        //If save push events > 0 start service
        try {
            Intent oIT = new Intent(oCtx, XlPushService.class);
            oIT.setAction(kKey);
            startService(oCtx, oIT);
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        }
    }

    public static void stopPushService(Context oCtx) {
        if(oCtx == null) {
            return;
        }
        Intent oIT = new Intent(oCtx, XlPushService.class);
        oCtx.stopService(oIT);
    }

    /**
     * Parses a "yyyyMMdd" date and hour and minute strings in the device's default time zone. For
     * example "20170101", "9", "30" gives 1 January 2017 at 09:30 local time. A date that is not 8
     * characters long, or any part that is not a number, is logged and nothing is scheduled.
     */
    public static void setPush(Context oCtx, int nId, String title, String text, String date, String hour, String minute, boolean daily) {
        if(oCtx == null) {
            return;
        }
        // 格式 e.g., "20170101"
        if(date.length() != 8) {
            Log.e(TAG, "setPush Date format error. ex: 20170101");
            return;
        }
        try {
            // 此通知要設定日期
            int year = Integer.parseInt(date.substring(0,4));
            int month= Integer.parseInt(date.substring(4,6));
            int day = Integer.parseInt(date.substring(6,8));
            int hour_val = Integer.parseInt(hour);
            int minute_val = Integer.parseInt(minute);
            Calendar cal = Calendar.getInstance();
            // clear() zeroes seconds and milliseconds, so the time falls exactly on the minute;
            // Calendar months start at zero, hence month - 1.
            cal.clear();
            cal.set(year, month - 1, day, hour_val, minute_val);
            setPush(oCtx, nId, title, text, cal.getTimeInMillis(), daily);
        }
        catch (NumberFormatException e)
        {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public static void setPush(Context oCtx, int nId, String title, String text, long time, boolean daily) {
        if(oCtx == null) {
            return;
        }
        // On Android 13 and later, without notification permission nothing is stored or scheduled;
        // OnPushSwitch(true) asks for the permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //Notification need POST_NOTIFICATION permission for T
            if(!XlUtil.check_permission(oCtx, Manifest.permission.POST_NOTIFICATIONS)) {
                Log.i(TAG, "Notification need POST_NOTIFICATIONS permission after Android OS & TargetAPI 33");
                Log.i(TAG, "Please Call EnablePush API first for POST_NOTIFICATIONS permission.");
                return;
            }
        }
        long nNow = Calendar.getInstance().getTimeInMillis();
        Calendar calNow = Calendar.getInstance();
        // Daily pushes keep only the hour and minute of time and place them on today's date. If
        // that moment is now or already past, 24 hours are added. For example, at 10:00 a 09:30
        // push becomes 09:30 tomorrow, and an 11:00 push stays today.
        if(daily == true) {
            // 此通知為每日通知，通知僅有時間
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(time);
            // 設定日期為「今天」的年月日
            cal.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            if (cal.getTimeInMillis() <= nNow) {
                // 今天的設定時間已過，改為明天同一時間
                time = cal.getTimeInMillis() + (24 * 3600 * 1000);
            } else {
                // 用現在的時間（年月日）與設定的時分設定
                time = cal.getTimeInMillis();
            }
        }
        else {
            //非每天
            if(time <= nNow) {
                //時間已過
                Log.e(TAG, String.format("pushID: %d pushTime(%s) <= nowTime(%s)", nId, getHumanTime(time), getHumanTime(nNow)));
                // A one-shot time now or in the past removes any stored record with this ID and
                // schedules nothing; this is how resetPushEvents drops expired pushes.
                clearPush(oCtx, "" + nId);
                return;
            }
        }
        // 將通知資料存入 SharedPreferences，以便重開機或時間更動時使用
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(STORE_KEY_PUSHID, nId);
            jobj.put(STORE_KEY_TITLE, title);
            jobj.put(STORE_KEY_TEXT, text);
            jobj.put(STORE_KEY_TIMESTAMP, time);
            jobj.put(STORE_KEY_DAILY, daily);
            savePush(oCtx, "" + nId, jobj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        long nStamp = time / 1000L;
        Log.d(TAG, String.format("setPush pushID: %d timestamp: %s date: %s daily:%d", nId, ""+nStamp, getHumanTime(time), daily ? 1 : 0));
        // Alarm intent carrying the same fields as the stored record.
        Intent oRunIntent = new Intent(oCtx, XlPushService.class);
        oRunIntent.setAction(INTENT_ACTION_ALARM);//system event will call this
        oRunIntent.putExtra(STORE_KEY_PUSHID, nId);
        oRunIntent.putExtra(STORE_KEY_TITLE, title);
        oRunIntent.putExtra(STORE_KEY_TEXT, text);
        oRunIntent.putExtra(STORE_KEY_DAILY, daily);
        oRunIntent.putExtra(STORE_KEY_TIMESTAMP, time);
        AlarmManager oAM = (AlarmManager)oCtx.getSystemService(Context.ALARM_SERVICE);
        // With FLAG_UPDATE_CURRENT, a second setPush with the same ID reuses the PendingIntent,
        // matched by request code and action, and replaces its extras. The alarm set on it
        // therefore replaces the old one instead of adding a second.
        int kMask = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          kMask = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        else {
            kMask = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The push ID is the request code, so each ID has its own alarm slot.
        PendingIntent operation = PendingIntent.getService(
                oCtx,
                nId,
                oRunIntent,
                kMask
        );
        if (daily) {
            // Daily alarms are inexact, so the system may deliver them later than the set minute.
            oAM.setInexactRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, operation);    //daily
        }
        else {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    oAM.setExact(AlarmManager.RTC_WAKEUP, time, operation);   //every api kitkat
                else
                    oAM.set(AlarmManager.RTC_WAKEUP, time, operation);
            }
            else
            {
                // On Android 12 and later without SCHEDULE_EXACT_ALARM, a one-shot push is stored
                // but gets no alarm; the push intent below is still sent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    //SCHEDULE_EXACT_ALARM require
                    int kPermission = ActivityCompat.checkSelfPermission(oCtx, Manifest.permission.SCHEDULE_EXACT_ALARM);
                    if(kPermission == PackageManager.PERMISSION_GRANTED) {
                        oAM.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation);   //every api 6      if API > 31, need android.permission.SCHEDULE_EXACT_ALARM
                    } else {
                        // permission not granted
                        Log.e(TAG, "Permission android.permission.SCHEDULE_EXACT_ALARM needed in api 31.");
                    }
                }
                else
                {
                    oAM.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation);   //every api 6      if API > 31, need android.permission.SCHEDULE_EXACT_ALARM
                }
            }
        }
        // 將通知資料傳至 PushService
        Intent oPushIntent = new Intent(oCtx, XlPushService.class);
        oPushIntent.setAction(INTENT_ACTION_PUSH);
        oPushIntent.putExtra(STORE_KEY_PUSHID, nId);
        oPushIntent.putExtra(STORE_KEY_DAILY, daily);
        oPushIntent.putExtra(STORE_KEY_TIMESTAMP, time);
        startPushService(oCtx, oPushIntent);
    }

    /*
     * 檢查時間是否已過
     */
    public static boolean isTimePassOrNot(long nTimestamp) {
        // True only when the timestamp is strictly earlier than the current time.
        Calendar oCalNow = Calendar.getInstance();
        return (nTimestamp < oCalNow.getTimeInMillis());
    }

    /**
     * Reschedules every stored record. Daily records move to their next occurrence; one-shot
     * records now in the past are dropped by setPush. Values that do not parse as JSON are
     * removed, except the push switch flag.
     */
    public static void resetPushEvents(Context oCtx) {
        if(oCtx == null) {
            return;
        }
        SharedPreferences settings = oCtx.getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        try {
            Map<String, ?> map = settings.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // The switch is stored as a boolean whose text "true" or "false" does not parse as
                // a JSON object, so it falls through to the key check and is kept.
                JSONObject obj = getJsonObj(entry.getValue().toString());
                if(obj != null) {
                    try {
                        int nPushID = obj.getInt(STORE_KEY_PUSHID);
                        String kTitle = obj.getString(STORE_KEY_TITLE);
                        String kText = obj.getString(STORE_KEY_TEXT);
                        long nTimestamp = obj.getLong(STORE_KEY_TIMESTAMP);
                        boolean bDaily = obj.getBoolean(STORE_KEY_DAILY);
                        // cancelPush removes the record and sends the cancel action, and setPush
                        // then writes the record back with the new time.
                        cancelPush(oCtx, nPushID);
                        setPush(oCtx, nPushID, kTitle, kText, nTimestamp, bDaily);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (!STORE_KEY_PUSHSWITCH.equals(entry.getKey())) {
                    clearPush(oCtx, entry.getKey());// remove error data
                }
            }
        } catch (NullPointerException ex) {
            Log.e(TAG, ex.getLocalizedMessage());

        }
    }

    /**
     * Cancels the alarm for one ID, tells the service, then removes the stored record; an unknown
     * ID only causes these calls with nothing to match.
     */
    public static void cancelPush(Context oCtx, int nId) {
        if(oCtx == null) {
            return;
        }
        Log.d(TAG, "cancelPush pushID: " + nId);
        Intent oRunIntent = new Intent(oCtx, XlPushService.class);
        oRunIntent.setAction(INTENT_ACTION_CANCELPUSH);
        oRunIntent.putExtra(STORE_KEY_PUSHID, nId);
        PendingIntent oPendingIntent = null;
        int kMask = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            kMask = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        else {
            kMask = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The alarm is matched by an equal PendingIntent: a service one, with setPush's request code,
        // class and action.
        oPendingIntent = PendingIntent.getService(
                oCtx,
                nId,
                new Intent(oCtx, XlPushService.class).setAction(INTENT_ACTION_ALARM),
                kMask
        );
        AlarmManager oAM = (AlarmManager)oCtx.getSystemService(Context.ALARM_SERVICE);
        oAM.cancel(oPendingIntent);
        // The service is told before the record is removed, so the non-empty check still counts
        // this record and lets the cancel intent through.
        startPushService(oCtx, oRunIntent);
        clearPush(oCtx, ""+nId);
    }

    /**
     * Entries that do not parse are not cancelled, but clearAllPush still wipes them. The wipe
     * keeps the switch flag.
     */
    public static void cancelAllPush(Context oCtx) {
        if(oCtx == null) {
            return;
        }

        SharedPreferences settings = oCtx.getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        try {
            Map<String, ?> map = settings.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet())	// 將所有曾設定的所有通知取消
            {
                // Each cancelPush call already removes its own record, and the loop iterates over
                // the map read before it.
                JSONObject obj = getJsonObj(entry.getValue().toString());
                if(obj != null) {
                    try {
                        int id = obj.getInt(STORE_KEY_PUSHID);
                        cancelPush(oCtx, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs even when some cancel threw, because each failure is caught inside the loop.
            clearAllPush(oCtx);	//依然將資料清空
        } catch (NullPointerException ex) {
            Log.e(TAG, ex.getLocalizedMessage());
        }
    }

    public static void showAllSavePushData(Context oCtx) {
        if(oCtx == null) {
            return;
        }
        SharedPreferences settings = oCtx.getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        try {
            Map<String, ?> map = settings.getAll();
            Log.d(TAG, "showAllSavePushData count: " + map.size() + " enable: " + getPushSwitch(oCtx) );
            for (Map.Entry<String, ?> entry : map.entrySet())	// 列出所有儲存的資料
            {
                Log.d(TAG, entry.getValue().toString());
            }
        } catch (NullPointerException ex) {
            Log.d(TAG, "showAllSavePushData count: 0 ");
        }
    }

    /**
     * Counts every key in the store, records and switch alike, and returns 0 for a null context.
     */
    public static int getSavePushCount(Context oCtx) {
        if(oCtx == null) {
            return 0;
        }
        SharedPreferences settings = oCtx.getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        try {
            return settings.getAll().size();
        }
        catch (NullPointerException ex) {
            return 0;
        }
    }

    /**
     * Returns null for an empty or unparsable string, so callers treat such values as not being
     * records.
     */
    private static JSONObject getJsonObj(String kString) {
        if(kString == "") {
            return null;
        }
        JSONObject obj = null;
        try{
            obj = new JSONObject(kString);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * apply() writes to disk in the background, but the new value can be read back at once, which
     * the later count checks rely on.
     */
    static void savePush(Context oCtx, String kKey, String kValue) {
        if(oCtx == null) {
            return;
        }
        SharedPreferences settings = oCtx.getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putString(kKey, kValue);
        prefsPrivateEditor.apply();
    }

    static void clearPush(Context oCtx, String kKey) {
        if(oCtx == null) {
            return;
        }
        SharedPreferences settings = oCtx.getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.remove(kKey);
        prefsPrivateEditor.apply();
    }

    /**
     * Editor.clear() is applied before the other edits at commit, whatever the call order, so the
     * switch put back here survives; getPushSwitch still reads the value from before the clear.
     */
    static void clearAllPush(Context oCtx) {
        if(oCtx == null) {
            return;
        }
        SharedPreferences settings = oCtx.getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.clear();
        // The push switch is the user's choice, not push data: it stays.
        if (settings.contains(STORE_KEY_PUSHSWITCH)) {
            prefsPrivateEditor.putBoolean(STORE_KEY_PUSHSWITCH, getPushSwitch(oCtx));
        }
        prefsPrivateEditor.apply();
    }

    static void savePushSwitch(Context oCtx, boolean bSwitch) {
        if(oCtx == null) {
            return;
        }
        SharedPreferences settings = oCtx.getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putBoolean(STORE_KEY_PUSHSWITCH, bSwitch);
        prefsPrivateEditor.apply();
    }

    /**
     * Defaults to true when no switch has ever been saved.
     */
    public static boolean getPushSwitch(Context oCtx) {
        if(oCtx == null) {
            return false;
        }
        SharedPreferences settings = oCtx.getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(STORE_KEY_PUSHSWITCH, true);
    }

    /**
     * Turning the switch on first asks for notification permission, and the choice is saved
     * whatever the result. Because the switch was just stored, the store is never empty, so the
     * switch intent always passes the service check.
     */
    public static void OnPushSwitch(Activity oAC, boolean bSwitch) {
        if(oAC == null) {
            return;
        }
        Log.d(TAG, "OnPushSwitch " + bSwitch);
        if(bSwitch) {
            kotlinUtil.Companion.checkPushNotificationPermission(oAC);
        }
        savePushSwitch(oAC, bSwitch);
        Intent oIt = new Intent(oAC, XlPushService.class);
        oIt.setAction(INTENT_ACTION_PUSHSWITCH);
        oIt.putExtra(STORE_KEY_PUSHSWITCH, bSwitch);
        startPushService(oAC, oIt);
    }

    // 取得可讀可判斷的時間字串
    public static String getHumanTime(long nStamp) {
        Date time = new Date(nStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return sdf.format(time);
    }

    public static String getHumanTime(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return sdf.format(time);
    }
};
