package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity host of XlFloatWebViewImp, used when XlAccountAPI.m_bIsFragment is false. The Imp reads
 * the extras "weburl" and "target" from the starting Intent. The activity is meant to run in its
 * own process ":xlFloatWebView", which the static onDestroy(Activity) ends.
 */
public class XlFloatWebViewActivity extends Activity {

	final static String TAG = "XlFloatWebViewActivity";
	XlFloatWebViewImp m_XlFloatWebViewImp = null;

	/**
	 * Called by JXLSDKMgr when the game's activity is destroyed: kills the floating web view's
	 * process, whose pid the Imp saved when it finished.
	 */
	public static void onDestroy(Activity activity) {
		if (null != activity) {
			XlFloatWebViewImp.finishProcess(activity);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XlUtil.DisableFontScale(this);
		m_XlFloatWebViewImp = new XlFloatWebViewImp();
		setContentView(m_XlFloatWebViewImp.onCreate(this, savedInstanceState));
		m_XlFloatWebViewImp.onViewCreated(false);
		Log.i(TAG, "create done");
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_XlFloatWebViewImp.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_XlFloatWebViewImp.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_XlFloatWebViewImp.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		m_XlFloatWebViewImp.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_XlFloatWebViewImp.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_XlFloatWebViewImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		m_XlFloatWebViewImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// Steps back through the page history; the Imp finishes the activity when none is left.
		m_XlFloatWebViewImp.onBackPressed();
	}
}
