package com.dalrovel.sdk.push;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Receives the explicit intents that XlPushMgr sends (the action says what to do) and posts the
 * local notifications when their alarms fire. A push is live while XlPushMgr's store holds its
 * record under its id: an alarm whose record is gone was cancelled and posts nothing. The service
 * stops itself once the store is empty.
 */
public class XlPushService extends Service {
    private static final String TAG = "XlPushService";

    /**
     * The same channel as Firebase's push notifications. It is created here too, so local pushes
     * also show when Firebase is disabled.
     */
    static final String CHANNEL_ID = "fcm_default_channel";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String kAction = (intent != null) ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand action: " + kAction);

        if(kAction == null || XlPushMgr.INTENT_ACTION_SERVICE_RESTART.equals(kAction)) {
            // Started by XlPushMgr.init: alarms do not survive a reboot or a force stop, so every
            // stored push is scheduled again.
            XlPushMgr.resetPushEvents(this);
        }
        else if(XlPushMgr.INTENT_ACTION_ALARM.equals(kAction)) {
            onAlarm(intent);
        }
        else if(XlPushMgr.INTENT_ACTION_PUSH.equals(kAction)) {
            int nId = intent.getIntExtra(XlPushMgr.STORE_KEY_PUSHID, 0);
            long nTimestamp = intent.getLongExtra(XlPushMgr.STORE_KEY_TIMESTAMP, 0);
            boolean bDaily = intent.getBooleanExtra(XlPushMgr.STORE_KEY_DAILY, false);
            Log.d(TAG, String.format("push set pushID: %d date: %s daily:%d", nId, XlPushMgr.getHumanTime(nTimestamp), bDaily ? 1 : 0));
        }
        else if(XlPushMgr.INTENT_ACTION_CANCELPUSH.equals(kAction)) {
            onCancelPush(intent.getIntExtra(XlPushMgr.STORE_KEY_PUSHID, 0));
        }
        else if(XlPushMgr.INTENT_ACTION_PUSHSWITCH.equals(kAction)) {
            boolean bSwitch = intent.getBooleanExtra(XlPushMgr.STORE_KEY_PUSHSWITCH, true);
            Log.d(TAG, "push switch: " + bSwitch);
            XlPushMgr.savePushSwitch(this, bSwitch);
        }
        else if(XlPushMgr.INTENT_ACTION_SHOWEVENTS.equals(kAction)) {
            XlPushMgr.showAllSavePushData(this);
        }

        if(XlPushMgr.getSavePushCount(this) <= 0) {
            Log.d(TAG, "No push event left, stop service.");
            XlPushMgr.stopPushService(this);
        }
        return START_NOT_STICKY;
    }

    /**
     * Posts the notification if the push is still stored and the push switch is on. A one-shot
     * push is then removed from the store; a daily one stays, and its alarm repeats.
     */
    void onAlarm(Intent intent) {
        int nId = intent.getIntExtra(XlPushMgr.STORE_KEY_PUSHID, 0);
        String kTitle = intent.getStringExtra(XlPushMgr.STORE_KEY_TITLE);
        String kText = intent.getStringExtra(XlPushMgr.STORE_KEY_TEXT);
        boolean bDaily = intent.getBooleanExtra(XlPushMgr.STORE_KEY_DAILY, false);
        long nTimestamp = intent.getLongExtra(XlPushMgr.STORE_KEY_TIMESTAMP, 0);
        Log.d(TAG, String.format("alarm pushID: %d date: %s daily:%d", nId, XlPushMgr.getHumanTime(nTimestamp), bDaily ? 1 : 0));

        if(!isPushStored(nId)) {
            Log.d(TAG, "pushID: " + nId + " was cancelled.");
            cancelAlarm(nId);
            return;
        }
        if(XlPushMgr.getPushSwitch(this)) {
            sendNotification(nId, kTitle, kText);
        }
        else {
            Log.d(TAG, "push switch off, pushID: " + nId + " not shown.");
        }

        if(!bDaily) {
            XlPushMgr.clearPush(this, "" + nId);
        }
    }

    /**
     * XlPushMgr.cancelPush removes the record right after sending this, and the alarm was set with
     * PendingIntent.getService, so the alarm is cancelled here with an equal PendingIntent (same
     * request code, action and class). If the record is back (resetPushEvents cancels and then sets
     * each push again before this arrives), the push is live and its new alarm stays.
     */
    void onCancelPush(int nId) {
        if(isPushStored(nId)) {
            Log.d(TAG, "pushID: " + nId + " set again, alarm kept.");
            return;
        }
        Log.d(TAG, "cancel pushID: " + nId);
        cancelAlarm(nId);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(nId);
    }

    void cancelAlarm(int nId) {
        Intent oRunIntent = new Intent(this, XlPushService.class);
        oRunIntent.setAction(XlPushMgr.INTENT_ACTION_ALARM);
        int kMask = PendingIntent.FLAG_NO_CREATE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            kMask |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent operation = PendingIntent.getService(this, nId, oRunIntent, kMask);
        if(operation == null) {
            return;
        }
        AlarmManager oAM = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        oAM.cancel(operation);
        operation.cancel();
    }

    boolean isPushStored(int nId) {
        SharedPreferences settings = getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        return settings.contains("" + nId);
    }

    /**
     * Built like Firebase.sendNotification: small icon drawable ic_push_small tinted with the string
     * xlpush_small_icon_color, large icon mipmap ic_launcher (or app_icon). A tap opens the app's
     * launch activity.
     */
    void sendNotification(int notificationId, String title, String body) {
        if(title == null) title = "";
        if(body == null) body = "";

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "FCM Notification",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("FCM");
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if(intent != null) {
            int flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flag = PendingIntent.FLAG_CANCEL_CURRENT;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, flag);
            notificationBuilder.setContentIntent(pendingIntent);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int drawableLargeIconResId = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
        if(drawableLargeIconResId == 0){
            drawableLargeIconResId = getResources().getIdentifier("app_icon", "mipmap", getPackageName());
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), drawableLargeIconResId);
        if(largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(getResources().getIdentifier("ic_push_small", "drawable", getPackageName()));
            int checkRes = getResources().getIdentifier("xlpush_small_icon_color", "string", getPackageName());
            if (checkRes != 0) {
                notificationBuilder.setColor(Color.parseColor(getResources().getString(checkRes)));
            }
        } else {
            notificationBuilder.setSmallIcon(drawableLargeIconResId);
        }

        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);

        notificationBuilder.setTicker(title);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setContentInfo(notificationId + "");

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);

        notificationManager.notify(notificationId, notificationBuilder.build());
        Log.i(TAG, "sendNotification! pushID: " + notificationId);
    }
}
