package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Event-log, crash and performance jobs as the game calls them; the SDK is started once, so one sequence. */
@RunWith(RobolectricTestRunner.class)
public class LogJobTest {
	private final XlStubServer[] m_Server = new XlStubServer[1];

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void logJobs() throws Exception {
		GameHost.start(m_Server);
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("init")));
		printGameEventLogForms();
		eventLogSetEnable();
		eventLogJobs();
		crashAndPerformance();
		anrTestBlocksItsCaller();
	}

	/** All four forms reach the log server; positions without "0" and data that is no JSON do not. */
	private void printGameEventLogForms() throws Exception {
		JXLSDKMgr.printGameEventLog(5003, "{}", "1:2:3");
		JXLSDKMgr.printGameEventLog("evt_elsewhere", "{}", "1:2:3");
		JXLSDKMgr.printGameEventLog(5004, "not json");
		JXLSDKMgr.printGameEventLog("evt_bad", "not json", "0");
		JXLSDKMgr.printGameEventLog(5001, "{\"k\":\"int\"}");
		JXLSDKMgr.printGameEventLog(5002, "", "1:2:3:0");
		JXLSDKMgr.printGameEventLog("evt_name", "{\"k\":\"name\"}");
		JXLSDKMgr.printGameEventLog("evt_pos", "{\"k\":\"pos\"}", "0");
		assertTrue(GameHost.waitFor(() -> event("evt_pos") != null));

		JSONObject kInt = event("5001");
		assertEquals(5001, kInt.get("eventID"));
		assertEquals("{\"k\":\"int\"}", kInt.getString("remark"));
		assertEquals("1001", kInt.getString("appid"));
		assertEquals("android", kInt.getString("platform"));
		assertEquals("{}", event("5002").getString("remark"));
		assertEquals("evt_name", event("evt_name").get("eventID"));
		assertEquals("{\"k\":\"pos\"}", event("evt_pos").getString("remark"));
		for (String kId : new String[] {"5003", "evt_elsewhere", "5004", "evt_bad"})
			assertNull(kId, event(kId));
	}

	/** Events raised while the log is off are dropped, not kept for later. */
	private void eventLogSetEnable() {
		JXLSDKMgr.EventLog_SetEnable(0);
		JXLSDKMgr.printGameEventLog("while_off", "{}");
		JXLSDKMgr.EventLog_SetEnable(1);
		JXLSDKMgr.printGameEventLog("after_on", "{}");
		assertTrue(GameHost.waitFor(() -> event("after_on") != null));
		assertNull(event("while_off"));
	}

	/** The EventLog_* calls send their ids in order; the tutorial, level, credits and purchase-complete calls send none. */
	private void eventLogJobs() throws Exception {
		int nFrom = m_Server[0].events().size();
		JXLSDKMgr.EventLog_TapToStart();
		JXLSDKMgr.EventLog_ShowAnnounce();
		JXLSDKMgr.EventLog_ShowServerList();
		JXLSDKMgr.EventLog_SelectServer();
		JXLSDKMgr.EventLog_ClickEnterWorld("s7");
		JXLSDKMgr.EventLog_GetCharacterList();
		JXLSDKMgr.EventLog_ClickCreateCharacter();
		JXLSDKMgr.EventLog_CreateCharacterSucceed("elf", "h2");
		JXLSDKMgr.EventLog_EnterMainScene();
		JXLSDKMgr.EventLog_tutorial_begin("t1");
		JXLSDKMgr.EventLog_tutorial_complete("t1");
		JXLSDKMgr.EventLog_xlTutorial_begin("t2");
		JXLSDKMgr.EventLog_xlTutorial_complete("t2");
		JXLSDKMgr.EventLog_levelup(3);
		JXLSDKMgr.EventLog_SpentCredits(5, "gem_event", "item_1");
		JXLSDKMgr.EventLog_purchase_complete(1.99f, "gem_1", "USD");
		JXLSDKMgr.EventLog_purchase_showlist("shop");
		JXLSDKMgr.EventLog_purchase_checkout(1.99f, "gem_1", "USD");
		JXLSDKMgr.EventLog_patch_start("full");
		JXLSDKMgr.EventLog_patch_error("full", "a.pak", "crc");
		JXLSDKMgr.EventLog_patch_end("full", "3", "1024");
		assertTrue(GameHost.waitFor(() -> event("109") != null));

		List<String> kIds = new ArrayList<>();
		List<String> kEvents = m_Server[0].events();
		for (String kEvent : kEvents.subList(nFrom, kEvents.size())) {
			String kId = String.valueOf(new JSONObject(kEvent).get("eventID"));
			if (!kId.equals("1")) // the start-client event may come late
				kIds.add(kId);
		}
		assertEquals(Arrays.asList("3", "15", "16", "17", "18", "19", "20", "21", "24", "900", "901", "101", "102", "109"), kIds);
		assertEquals("s7", remark("18").getString("serverid"));
		assertEquals("elf", remark("21").getString("racetype"));
		assertEquals("shop", remark("900").getString("from"));
		assertEquals(remark("900").getLong("tid"), remark("901").getLong("tid"));
		assertEquals("gem_1", remark("901").getString("productid"));
		assertEquals("a.pak", remark("102").getString("filename"));
		assertEquals("3", remark("109").getString("count"));
	}

	/**
	 * The crash keys, traces and user properties go to Firebase only (not started here: no Google Play
	 * services installed; started, it hands them to Crashlytics/Performance/Analytics and answers the game
	 * nothing either); NativeCrash goes to the native COtherEvents only. The game hears nothing; only a
	 * trace with data that is no JSON is refused.
	 */
	private void crashAndPerformance() {
		GameActivity.m_Calls.clear();
		ShadowLog.clear();
		JXLSDKMgr.SetCrashCustomLog("stage", "boss");
		JXLSDKMgr.Performance_TraceStart("load", "{\"map\":\"1\"}");
		JXLSDKMgr.PerformanceTraceMetric("load", "frames", 3);
		JXLSDKMgr.Performance_TraceStop("load");
		JXLSDKMgr.Analytics_SetUserPropety("vip", "3");
		JXLSDKMgr.NativeCrash("0x1234");
		assertFalse(logged("Performance_TraceStart JsonData not valid"));
		JXLSDKMgr.Performance_TraceStart("bad", "not json");
		assertTrue(logged("Performance_TraceStart JsonData not valid"));
		shadowOf(Looper.getMainLooper()).idle();
		for (String kLine : new ArrayList<>(GameActivity.m_Calls))
			assertTrue(kLine, kLine.startsWith("NetworkStateCB") || kLine.startsWith("BatteryStateCB"));
	}

	/** ANR_Test holds its caller about 6 s, then returns (run on a worker so the test's looper stays free). */
	private void anrTestBlocksItsCaller() throws Exception {
		Thread kCaller = new Thread(JXLSDKMgr::ANR_Test);
		long nStart = System.currentTimeMillis();
		kCaller.start();
		kCaller.join(10000);
		assertFalse("ANR_Test returned", kCaller.isAlive());
		assertTrue(System.currentTimeMillis() - nStart >= 5500);
	}

	/** The first event with this eventID (number or name) on the log server, or null. */
	private JSONObject event(String kId) {
		try {
			for (String kEvent : m_Server[0].events()) {
				JSONObject kObj = new JSONObject(kEvent);
				if (kId.equals(String.valueOf(kObj.get("eventID"))))
					return kObj;
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private JSONObject remark(String kId) throws Exception {
		JSONObject kEvent = event(kId);
		assertNotNull(kId, kEvent);
		return new JSONObject(kEvent.getString("remark"));
	}

	private static boolean logged(String kMessage) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JXLSDKMgr"))
			if (item.msg.equals(kMessage))
				return true;
		return false;
	}
}
