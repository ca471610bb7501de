package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrovel.example.GameActivity;
import com.dalrovel.example.GameHost;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.stubserver.XlStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Cloud-storage, URL-download and asset-pack jobs as the game calls them; the SDK is started once, so one sequence. */
@RunWith(RobolectricTestRunner.class)
public class StorageAssetJobTest {
	private static final String BASE = "http://127.0.0.1:" + GameHost.PORT;
	private static final String INSTALLTIME = "aab_installtime_assetpack";
	private final XlStubServer[] m_Server = new XlStubServer[1];
	private Activity m_Game;

	@After
	public void tearDown() {
		m_Server[0].stop();
	}

	@Test
	public void storageAndAssetPackJobs() throws Exception {
		// JXLSDKMgr hands storage results to the game only when Google Play services are installed.
		GameHost.installGooglePlayServices();
		m_Game = GameHost.start(m_Server).get();
		assertTrue(GameHost.waitFor(() -> m_Server[0].methods().contains("init")));

		firebaseStorageFails();
		urlDownloads();
		installTimePack();
		onDemandPackFails();
		copyInstallTimePackToSDCard();
	}

	/** Nobody is logged in, so Firebase has no storage folder: upload, download and delete each answer StorageCloudCB(action, fail). */
	private void firebaseStorageFails() {
		GameActivity.m_Calls.clear();
		JXLSDKMgr.Storage_UploadData(new byte[] {1, 2, 3}, 3, "save/slot1.dat");
		JXLSDKMgr.Storage_DownloadData("save/slot1.dat");
		JXLSDKMgr.Storage_Delete("save/slot1.dat");
		assertEquals(Arrays.asList("StorageCloudCB[1, 0, 0]", "StorageCloudCB[2, 0, 0]", "StorageCloudCB[3, 0, 0]"), calls());
		// Nobody is signed in to Firebase either: linking an e-mail account to it does nothing.
		Firebase.LinkAnonymousWithEmail("player@example.com", "secret1");
	}

	/** HttpsDownload gives the server's bytes at once; Storage_DownloadUrl gives them to StorageCloudCB(0, fileid). */
	private void urlDownloads() throws Exception {
		byte[] data = JXLSDKMgr.HttpsDownload(BASE + "/sdk/init/1001");
		assertEquals(BASE + "/log", new JSONObject(new String(data, StandardCharsets.UTF_8)).getString("xlogurl"));
		GameActivity.m_Calls.clear();
		JXLSDKMgr.Storage_DownloadUrl(BASE + "/sdk/init/1001", 7);
		assertTrue(GameHost.waitFor(() -> calls().size() == 1));
		assertEquals("StorageCloudCB[0, 7, " + data.length + "]", calls().get(0));

		// A plain http address that names https is fetched over http, here and by the SDK's request task,
		// whose JSON body keeps its non-ASCII text.
		assertEquals("Not found: /no/https.bin", new String(JXLSDKMgr.HttpsDownload(BASE + "/no/https.bin"), StandardCharsets.UTF_8));
		String[] kReply = new String[1];
		XlWebDataAsynTask kGet = new XlWebDataAsynTask(m_Game, false);
		kGet.setOnLoginTaskListener(r -> kReply[0] = r);
		kGet.execute(BASE + "/sdk/init/1001?from=https");
		assertTrue(GameHost.waitFor(() -> kReply[0] != null));
		assertEquals(BASE + "/log", new JSONObject(kReply[0]).getString("xlogurl"));
		new XlWebDataAsynTask(m_Game, XlWebDataAsynTask.eMethodType.Post_Auth, false)
				.execute(BASE + "/log", "{\"eventID\":\"web_auth\",\"remark\":\"Grüße 你好\"}", "Bearer t");
		assertTrue(GameHost.waitFor(() -> m_Server[0].events().toString().contains("Grüße 你好")));

		// Error paths: a status other than 200 gives the error body; no server gives no bytes.
		assertEquals("Not found: /no/such.bin", new String(JXLSDKMgr.HttpsDownload(BASE + "/no/such.bin"), StandardCharsets.UTF_8));
		assertEquals(0, JXLSDKMgr.HttpsDownload("http://127.0.0.1:1/none.bin").length);
		GameActivity.m_Calls.clear();
		JXLSDKMgr.Storage_DownloadUrl("http://127.0.0.1:1/none.bin", 8);
		assertTrue(GameHost.waitFor(() -> calls().size() == 1));
		assertEquals("StorageCloudCB[0, 8, 0]", calls().get(0));
	}

	/** An install-time pack (APK assets folder "assetpack") is prepared, copied, found and removed. */
	private void installTimePack() {
		String kPack = INSTALLTIME + ":assetpack";
		File kDir = new File(m_Game.getFilesDir(), INSTALLTIME);
		GameActivity.m_Calls.clear();
		assertEquals("", JXLSDKMgr.GetAssetPackPath(kPack));
		assertEquals("OtherEventsCB[XLSDK_ASSETPACK_PREPARED, " + INSTALLTIME + "]", waitForCall());

		GameActivity.m_Calls.clear();
		JXLSDKMgr.DownloadAssetPack(kPack);
		assertEquals("OtherEventsCB[XLSDK_ASSETPACK_COMPLETED, " + INSTALLTIME + "]", waitForCall());
		assertTrue(new File(kDir, "assetpack/pack.txt").isFile());
		assertEquals("4", JXLSDKMgr.GetAssetPackDownloadInfo(0));
		assertEquals(JXLSDKMgr.GetAssetPackDownloadInfo(2), JXLSDKMgr.GetAssetPackDownloadInfo(1));
		assertEquals("100", JXLSDKMgr.GetAssetPackDownloadInfo(3));
		assertEquals(kDir.getAbsolutePath() + "/", JXLSDKMgr.GetAssetPackPath(kPack));

		JXLSDKMgr.RemoveAssetPack(kPack);
		assertFalse(kDir.exists());

		// Error path: a pack the APK does not hold completes with no name and status 5 (failed).
		GameActivity.m_Calls.clear();
		JXLSDKMgr.DownloadAssetPack(INSTALLTIME + ":nosuchpack");
		assertEquals("OtherEventsCB[XLSDK_ASSETPACK_COMPLETED, ]", waitForCall());
		assertEquals("5", JXLSDKMgr.GetAssetPackDownloadInfo(0));
	}

	/** Play Asset Delivery's stand-in has no on-demand pack: no path, and a download fails. */
	private void onDemandPackFails() {
		assertEquals("", JXLSDKMgr.GetAssetPackPath("level_pack"));
		GameActivity.m_Calls.clear();
		JXLSDKMgr.DownloadAssetPack("level_pack");
		assertEquals("OtherEventsCB[XLSDK_ASSETPACK_COMPLETED, ]", waitForCall());
		assertEquals("5", JXLSDKMgr.GetAssetPackDownloadInfo(0));
	}

	/** The APK's "assetpack" folder is copied to the game's path; a path that can't be written fails. */
	private void copyInstallTimePackToSDCard() throws Exception {
		File kTarget = new File(m_Game.getCacheDir(), "sdcard_pack");
		GameActivity.m_Calls.clear();
		JXLSDKMgr.CopyInstallTimePackToSDCard(kTarget.getAbsolutePath());
		assertTrue(GameHost.waitFor(() -> calls().size() == 2));
		assertEquals(Arrays.asList("OtherEventsCB[XLSDK_ASSETPACK_PREPARED, CopyInstallTime]",
				"OtherEventsCB[XLSDK_ASSETPACK_COMPLETED, CopyInstallTime]"), calls());
		assertTrue(new File(kTarget, "pack.txt").isFile());
		assertEquals("4", JXLSDKMgr.GetAssetPackDownloadInfo(0));

		File kFile = new File(m_Game.getCacheDir(), "plain_file");
		new FileOutputStream(kFile).close();
		GameActivity.m_Calls.clear();
		JXLSDKMgr.CopyInstallTimePackToSDCard(new File(kFile, "pack").getAbsolutePath());
		assertTrue(GameHost.waitFor(() -> calls().size() == 2));
		assertEquals("OtherEventsCB[XLSDK_ASSETPACK_COMPLETED, ]", calls().get(1));
		assertEquals("5", JXLSDKMgr.GetAssetPackDownloadInfo(0));
	}

	/** The callback lines the game got since the last clear, without network and battery reports. */
	private static List<String> calls() {
		List<String> kCalls = new ArrayList<>();
		synchronized (GameActivity.m_Calls) {
			for (String kLine : GameActivity.m_Calls)
				if (!kLine.startsWith("NetworkStateCB") && !kLine.startsWith("BatteryStateCB"))
					kCalls.add(kLine);
		}
		return kCalls;
	}

	private static String waitForCall() {
		assertTrue(GameHost.waitFor(() -> calls().size() == 1));
		return calls().get(0);
	}
}
