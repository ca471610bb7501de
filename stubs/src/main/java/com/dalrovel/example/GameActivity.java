// Stand-in for the game that embeds the SDK (the host): an Activity that does what a game does and no more.
// It starts the SDK with JXLSDKMgr.Init(this, callback), forwards its lifecycle, results, permission results,
// new intents and key/motion events to JXLSDKMgr, and logs each IXLSDKCallBack call (kept in m_Calls too).
package com.dalrovel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameActivity extends Activity {
	private static final String TAG = "GameActivity";
	public static final List<String> m_Calls = Collections.synchronizedList(new ArrayList<String>());

	private static void onCall(String name, Object... args) {
		String kLine = name + Arrays.toString(args);
		m_Calls.add(kLine);
		Log.i(TAG, kLine);
	}

	/**
	 * Each callback only logs its name and arguments and adds the line to m_Calls. Nothing is
	 * granted, shown or saved, as a game would do on a purchase, login or cloud-storage result.
	 * StorageCloudCB logs the byte count but not the data.
	 */
	private final JXLSDKMgr.IXLSDKCallBack m_CallBack = new JXLSDKMgr.IXLSDKCallBack() {
		@Override public void NotifyResumeCB() { onCall("NotifyResumeCB"); }
		@Override public void NotifyPauseCB() { onCall("NotifyPauseCB"); }
		@Override public void GetLoginDataCB(String kUserID, String kRespData) { onCall("GetLoginDataCB", kUserID, kRespData); }
		@Override public void FirstViewFinishCB(String kResult, int nCode) { onCall("FirstViewFinishCB", kResult, nCode); }
		@Override public void IAPPurchaseSuccessCB(String productId, String payload) { onCall("IAPPurchaseSuccessCB", productId, payload); }
		@Override public void IAPPurchaseFailCB(String payload) { onCall("IAPPurchaseFailCB", payload); }
		@Override public void IAPConsumeSuccessCB(String payload) { onCall("IAPConsumeSuccessCB", payload); }
		@Override public void IAPConsumeFailCB(String payload) { onCall("IAPConsumeFailCB", payload); }
		@Override public void FloatBallHideCB() { onCall("FloatBallHideCB"); }
		@Override public void AgeViewQuotaCB(String kAge, String kDataID) { onCall("AgeViewQuotaCB", kAge, kDataID); }
		@Override public void AgreeViewOKCB() { onCall("AgreeViewOKCB"); }
		@Override public void OnKeyUpCB(int nGamepadID, int nKeyCode, String jStrValue) { onCall("OnKeyUpCB", nGamepadID, nKeyCode, jStrValue); }
		@Override public void OnKeyDownCB(int nGamepadID, int nKeyCode, String jStrValue) { onCall("OnKeyDownCB", nGamepadID, nKeyCode, jStrValue); }
		@Override public void OnMotionEventCB(int nGamepadID, float fHatX, float fHatY, float fLX, float fLY) { onCall("OnMotionEventCB", nGamepadID, fHatX, fHatY, fLX, fLY); }
		@Override public void OtherEventsCB(String eventName, String jValue) { onCall("OtherEventsCB", eventName, jValue); }
		@Override public void FBLoginedCB() { onCall("FBLoginedCB"); }
		@Override public void FBLogoutCB() { onCall("FBLogoutCB"); }
		@Override public void FBInviteDataCB(String kInviteData) { onCall("FBInviteDataCB", kInviteData); }
		@Override public void StorageCloudCB(int action, int fileid, byte[] data, int size) { onCall("StorageCloudCB", action, fileid, size); }
		@Override public void NetworkStateCB(int nNetType, int nSignalStrength) { onCall("NetworkStateCB", nNetType, nSignalStrength); }
		@Override public void BatteryStateCB(int nBatteryState, float fPercent) { onCall("BatteryStateCB", nBatteryState, fPercent); }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JXLSDKMgr.Init(this, m_CallBack);
	}

	@Override protected void onStart() { super.onStart(); JXLSDKMgr.onStart(); }
	@Override protected void onResume() { super.onResume(); JXLSDKMgr.onResume(); }
	@Override protected void onPause() { JXLSDKMgr.onPause(); super.onPause(); }
	@Override protected void onStop() { JXLSDKMgr.onStop(); super.onStop(); }
	@Override protected void onDestroy() { JXLSDKMgr.onDestroy(this); super.onDestroy(); }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		JXLSDKMgr.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		JXLSDKMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		JXLSDKMgr.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		JXLSDKMgr.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		JXLSDKMgr.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		JXLSDKMgr.onGenericMotionEvent(event);
		return super.onGenericMotionEvent(event);
	}
}
