// Stand-in for AIHelp's AIHelpSupport: customer service is not available. Once init has been asked
// for and an init callback is set, the callback is told initialisation failed (posted to the main
// Looper); nothing is shown or sent, and the session callbacks never fire.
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
	private static OnAIHelpInitializedCallback m_InitCallback = null;

	private AIHelpSupport() {
	}

	public static String getSDKVersion() {
		return "stand-in";
	}

	public static void enableLogging(boolean enable) {
	}

	public static synchronized void init(Context context, String appKey, String domain, String appId) {
		m_bInitAsked = true;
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
		new Handler(Looper.getMainLooper()).post(() -> callback.onAIHelpInitialized(false, "AIHelp is not available"));
	}

	public static void setOnAIHelpSessionOpenCallback(OnAIHelpSessionOpenCallback callback) {
	}

	public static void setOnAIHelpSessionCloseCallback(OnAIHelpSessionCloseCallback callback) {
	}

	public static void show(ApiConfig config) {
	}

	public static void showSingleFAQ(String faqId, ShowConversationMoment moment) {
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
