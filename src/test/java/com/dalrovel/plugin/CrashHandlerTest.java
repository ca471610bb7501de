package com.dalrovel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// CrashHandler.init loads the native library "xlcrash_report" and calls the native CNativeCrashInit.
// With com.dalrovel.plugin instrumented, Robolectric makes System.loadLibrary and native methods there
// no-ops (this class, having @RunWith, is left as it is).
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalrovel.plugin")
public class CrashHandlerTest {
	private Thread.UncaughtExceptionHandler m_SavedHandler;

	@Before
	public void setUp() {
		m_SavedHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The crash report task runs at once, on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// CrashHandler makes itself the default handler of the whole JVM.
		Thread.setDefaultUncaughtExceptionHandler(m_SavedHandler);
	}

	@Test
	public void gameStartLogIsReadBackAndTheFolderIsZipped() throws Exception {
		Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
		// Android's default handler ends the process: here it notes whether the report was zipped by then.
		boolean[] zippedFirst = new boolean[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) ->
				zippedFirst[0] = zipped(ac.getExternalFilesDir("breakpad"), "crashtype: UncaughtException\n"));
		CrashHandler.init(ac);
		File dir = ac.getExternalFilesDir("breakpad");
		FileOutputStream extra = new FileOutputStream(new File(dir, "extra.txt"));
		extra.write("extra".getBytes("UTF-8"));
		extra.close();

		CrashHandler.log_GameStart("acc42", "char7", "srv3", "Server Three", "10.0.0.1");
		CrashHandler.setAccount("someone-else");
		CrashHandler.readCrashGameLog();

		// The zip is made in the folder before the FTP upload, which goes to the settings'
		// crash_ftp_address (127.0.0.1:21, where nothing listens) and fails.
		CrashHandler.exceptionCrash("LuaError", "main.lua:1", "attempt to index nil");
		shadowOf(Looper.getMainLooper()).idle();

		File[] zips = dir.listFiles((d, name) -> name.endsWith("_acc42_null.zip"));
		assertEquals(1, zips.length);
		Map<String, String> entries = readZip(zips[0]);
		assertEquals(new HashSet<>(Arrays.asList("crash.log", "crash_game.log", "extra.txt")), entries.keySet());
		assertEquals("extra", entries.get("extra.txt"));
		assertTrue(entries.get("crash_game.log").startsWith("[GAME_START]\nAccountId=acc42\nCharacterId=char7\n"));
		String crashLog = entries.get("crash.log");
		assertTrue(crashLog.contains("Account:acc42\n"));
		assertTrue(crashLog.contains("crashtype: LuaError\ncondition: \nattempt to index nil\ncallstack: \nmain.lua:1\n"));

		// An uncaught exception: the report is made and sent before the default handler runs, even when
		// its task starts late.
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
			try { Thread.sleep(300); } catch (InterruptedException e) {}
			r.run();
		}).start());
		CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertTrue(zippedFirst[0]);
	}

	/** Whether a zip in the folder holds a crash.log with the text. */
	private static boolean zipped(File dir, String text) {
		try {
			for (File zip : dir.listFiles((d, name) -> name.endsWith(".zip")))
				if (readZip(zip).getOrDefault("crash.log", "").contains(text)) return true;
			return false;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Map<String, String> readZip(File file) throws Exception {
		Map<String, String> entries = new HashMap<>();
		ZipInputStream in = new ZipInputStream(new FileInputStream(file));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				entries.put(entry.getName(), out.toString("UTF-8"));
			}
		} finally {
			in.close();
		}
		return entries;
	}
}
