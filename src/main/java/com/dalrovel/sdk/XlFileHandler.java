package com.dalrovel.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

/**
 * Stores and logs the app's AssetManager with a base path (set by the XlAccountAPI constructor) and
 * the account id of the last successful login.
 */
public class XlFileHandler {
	static final String TAG = "XlFileHandler";

	static AssetManager m_AssetManager = null;
	static String m_kBasePath = "";
	static String m_kLoginAccountID = "";

	static void setAssetManager(Context ctx, String kBasePath) {
		if (ctx != null)
			m_AssetManager = ctx.getAssets();
		m_kBasePath = (kBasePath != null) ? kBasePath : "";
		Log.i(TAG, "setAssetManager base path: \"" + m_kBasePath + "\"");
	}

	static void setLoginAccountID(String kAccountID) {
		m_kLoginAccountID = (kAccountID != null) ? kAccountID : "";
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "setLoginAccountID " + m_kLoginAccountID);
	}
}
