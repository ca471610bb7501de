package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.FirebaseMessagReceiver;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.sdk.push.XlPushService;
import com.dalrovel.stubserver.XlStubServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Job 17: local push (JXLSDKMgr.LocalPush*, push switch) and remote push, from the started game. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
	private final XlStubServer[] m_Server = new XlStubServer[1];
	private AlarmManager m_Alarms;
	private NotificationManager m_Notes;

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	/** The alarm for the push id, or null. */
	private ShadowAlarmManager.ScheduledAlarm alarm(int nId) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(m_Alarms).getScheduledAlarms()) {
			Intent it = shadowOf(a.operation).getSavedIntent();
			if (it.getIntExtra("pushid", -1) == nId) return a;
		}
		return null;
	}

	/** Fires the push's alarm as Android would: XlPushService started with the alarm's intent (none set: nothing). */
	private void fire(int nId) {
		ShadowAlarmManager.ScheduledAlarm a = alarm(nId);
		if (a != null)
			Robolectric.buildService(XlPushService.class, shadowOf(a.operation).getSavedIntent()).create().startCommand(0, 1);
	}

	@Test
	public void localAndRemotePush() {
		// Remote push runs through Firebase, which Init starts only with Google Play services installed.
		GameHost.installGooglePlayServices();
		GameActivity act = GameHost.start(m_Server).get();
		Application app = RuntimeEnvironment.getApplication();
		m_Alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		m_Notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// OnEnablePush: the switch is on and, on Android 13+, the notification permission is asked for.
		JXLSDKMgr.OnEnablePush();
		assertTrue(JXLSDKMgr.IsPushEnable());
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
		// Without the permission nothing is scheduled.
		JXLSDKMgr.LocalPushAdd(1, "t", "b", "" + (System.currentTimeMillis() / 1000 + 3600), false);
		assertNoAlarm(1);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.SCHEDULE_EXACT_ALARM);

		// 5-argument form: epoch seconds; the alarm starts XlPushService, which posts the notification.
		long nAt = System.currentTimeMillis() / 1000 + 3600;
		JXLSDKMgr.LocalPushAdd(1, "Energy", "Full again", "" + nAt, false);
		assertEquals(nAt * 1000, alarm(1).triggerAtTime);
		fire(1);
		Notification n = shadowOf(m_Notes).getNotification(1);
		assertNotNull(n);
		assertEquals("Energy", shadowOf(n).getContentTitle());
		assertEquals("Full again", shadowOf(n).getContentText());
		// A time already past is dropped.
		JXLSDKMgr.LocalPushAdd(2, "t", "b", "" + (System.currentTimeMillis() / 1000 - 60), false);
		assertNoAlarm(2);

		// 7-argument form: its three strings are setPush's date (yyyyMMdd), hour and minute.
		JXLSDKMgr.LocalPushAdd(3, "Event", "Starts", "20990101", "9", "30", false);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2099, Calendar.JANUARY, 1, 9, 30);
		assertEquals(cal.getTimeInMillis(), alarm(3).triggerAtTime);
		// Sound and icon names there are no date: nothing is scheduled.
		JXLSDKMgr.LocalPushAdd(4, "t", "b", "push.wav", "ic_small", "ic_large", false);
		assertNoAlarm(4);

		// OnDisablePush: the switch is off and a firing alarm posts nothing.
		JXLSDKMgr.OnDisablePush();
		assertFalse(JXLSDKMgr.IsPushEnable());
		fire(3);
		assertEquals(1, shadowOf(m_Notes).size());
		// It stays off when a restart schedules the stored pushes again, and when all pushes are cleared.
		Robolectric.buildService(XlPushService.class).create().startCommand(0, 1);
		assertFalse(JXLSDKMgr.IsPushEnable());
		JXLSDKMgr.LocalPushClearAll();
		assertFalse(JXLSDKMgr.IsPushEnable());
		JXLSDKMgr.OnEnablePush();

		// LocalPushClear: the cleared push's alarm is gone (and would post nothing); LocalPushClearAll: so are the others.
		JXLSDKMgr.LocalPushAdd(5, "t5", "b5", "" + nAt, false);
		JXLSDKMgr.LocalPushAdd(6, "t6", "b6", "" + nAt, true);
		JXLSDKMgr.LocalPushClear(5);
		assertNoAlarm(5);
		fire(5);
		assertEquals(1, shadowOf(m_Notes).size());
		JXLSDKMgr.LocalPushClearAll();
		assertNoAlarm(6);
		fire(6);
		assertEquals(1, shadowOf(m_Notes).size());

		// Remote push: FirebaseMessagReceiver posts the message as notification 0; one that carries the
		// AppsFlyer uninstall-tracking key is consumed without a notification.
		FirebaseMessagReceiver receiver = Robolectric.buildService(FirebaseMessagReceiver.class).create().get();
		Bundle b = new Bundle();
		b.putString("title", "News");
		b.putString("body", "Update");
		b.putString("af-uinstall-tracking", "true");
		receiver.onMessageReceived(new RemoteMessage(b));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(m_Notes).size());
		b.remove("af-uinstall-tracking");
		receiver.onMessageReceived(new RemoteMessage(b));
		shadowOf(Looper.getMainLooper()).idle();
		n = shadowOf(m_Notes).getNotification(0);
		assertNotNull(n);
		assertEquals("News", shadowOf(n).getContentTitle());
		assertEquals("Update", shadowOf(n).getContentText());
	}

	private void assertNoAlarm(int nId) {
		assertTrue("no alarm for push " + nId, alarm(nId) == null);
	}
}
