// Stand-in for AIHelp's AIHelpSupport: no customer service runs on this machine. init with an app key,
// domain and app id reports initialised to the init callback (posted to the main Looper); show and
// showSingleFAQ report the session opened and then closed (no conversation is possible here) through the
// session callbacks. Nothing is sent anywhere.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnAIHelpSessionOpenCallback;
import net.aihelp.ui.listener.OnNetworkCheckResultCallback;

public class AIHelpSupport {
	private static boolean m_bInitAsked = false;
	private static boolean m_bInitialized = false;
	private static OnAIHelpInitializedCallback m_InitCallback = null;
	private static OnAIHelpSessionOpenCallback m_OpenCallback = null;
	private static OnAIHelpSessionCloseCallback m_CloseCallback = null;

	private AIHelpSupport() {
	}

	public static String getSDKVersion() {
		// A fixed string here, unlike AIHelp's getSDKVersion, which gives the version of the SDK
		// in use.
		return "stand-in";
	}

	public static void enableLogging(boolean enable) {
	}

	public static synchronized void init(Context context, String appKey, String domain, String appId) {
		m_bInitAsked = true;
		m_bInitialized = !appKey.isEmpty() && !domain.isEmpty() && !appId.isEmpty();
		reportInit();
	}

	public static synchronized void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
		m_InitCallback = callback;
		reportInit();
	}

	private static void reportInit() {
		final OnAIHelpInitializedCallback callback = m_InitCallback;
		if (!m_bInitAsked || callback == null)
			return;
		m_InitCallback = null;
		final boolean initialized = m_bInitialized;
		new Handler(Looper.getMainLooper()).post(() -> callback.onAIHelpInitialized(initialized,
				initialized ? "initialized" : "app key, domain and app id are required"));
	}

	public static synchronized void setOnAIHelpSessionOpenCallback(OnAIHelpSessionOpenCallback callback) {
		m_OpenCallback = callback;
	}

	public static synchronized void setOnAIHelpSessionCloseCallback(OnAIHelpSessionCloseCallback callback) {
		m_CloseCallback = callback;
	}

	public static void show(ApiConfig config) {
		openAndClose();
	}

	public static void showSingleFAQ(String faqId, ShowConversationMoment moment) {
		openAndClose();
	}

	private static synchronized void openAndClose() {
		if (m_OpenCallback != null)
			m_OpenCallback.onAIHelpSessionOpened();
		if (m_CloseCallback != null)
			m_CloseCallback.onAIHelpSessionClosed();
	}

	public static void updateUserInfo(UserConfig config) {
	}

	public static void setPushTokenAndPlatform(String pushToken, PushPlatform platform) {
	}

	public static void resetUserInfo() {
	}

	public static void setNetworkCheckHostAddress(String hostAddress, OnNetworkCheckResultCallback callback) {
	}

	public static void setUploadLogPath(String path) {
	}
}
