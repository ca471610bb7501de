/*
 * Turns on crash reporting through the Bugly CrashReport library, and then attaches user data,
 * channel and test crashes through static calls. Init reads the app ID from the string resource
 * "bugly_appid". When that ID is empty, reporting stays off and m_MainAC stays null, so every
 * other method returns early. After a successful start, Init signals completion to the Java
 * callback if one is set, and otherwise to the native CInit.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglySDK {
    private static final String TAG = "BuglySDK_1.0.0";
    /**
     * TestCrash compares its argument against these three values; any other value causes no crash.
     */
    public static int TEST_JAVA_CRASH = 1;
    public static int TEST_NATIVE_CRASH = 2;
    public static int TEST_ANR_CRASH = 3;
    private static Activity m_MainAC;
    private static String m_kAppID = "";
    public interface IBuglySDKCallBack {
        public void InitCB();
    }
    /**
     * Set by the two-argument Init and kept afterwards, so a later Init(activity) call still uses
     * this callback instead of CInit.
     */
    public static IBuglySDKCallBack m_JavaCallBack=null;
    public static void Init(Activity activity,IBuglySDKCallBack callBack){
        m_JavaCallBack = callBack ;
        Init(activity);
    }
    public static void Init(Activity activity){
        // getIdentifier returns 0 when the resource doesn't exist, which leaves m_kAppID at its
        // earlier value; that is empty unless an earlier call found an ID.
        int iResourceID = activity.getResources().getIdentifier("bugly_appid","string",activity.getPackageName());
        if (0!=iResourceID){
            m_kAppID = activity.getResources().getString(iResourceID);
        }
        if (m_kAppID.length()==0) {

            Log.d(TAG, "BuglySDK APPID not found. Disable Crash Report.");
            return;
        }

        CrashReport.initCrashReport(activity.getApplicationContext(), m_kAppID, false);

        // m_MainAC is assigned only after reporting starts; the other methods use it as their
        // "initialized" check.
        m_MainAC = activity;
        Log.d(TAG, "BuglySDK Enable! " + CrashReport.getBuglyVersion(m_MainAC));
        if (null == m_JavaCallBack) {
            CInit();        // 用C接口初始化
        } else {
            m_JavaCallBack.InitCB();
        }

    }
    /**
     * Implemented in a native library; if that library isn't loaded, the call throws
     * UnsatisfiedLinkError.
     */
    public native static void CInit(); // C/C++初始化接口

    public static void SetGameStart(String kUserID,String kServerID,String kPlayerID){
        if(null == m_MainAC) return ;
        // The same user ID is both the Bugly user ID and the "AccountID" user data value.
        CrashReport.setUserId(kUserID);
        CrashReport.putUserData(m_MainAC, "AccountID", kUserID);
        CrashReport.putUserData(m_MainAC, "ServerID", kServerID);
        CrashReport.putUserData(m_MainAC, "CharacterID", kPlayerID);
        Log.d(TAG, String.format("SetGameStart AccountID: %s ServerID: %s CharacterID: %s",
                kUserID, kServerID, kPlayerID));

    }
    public static void SetLog(String kKey,String kValue){
        if(null == m_MainAC) return ;
        CrashReport.putUserData(m_MainAC, kKey, kValue);
        Log.d(TAG, String.format("SetLog key: %s value: %s", kKey, kValue));
    }
    public static void SetChannel(String kChannelName){
        if(null == m_MainAC) return ;
        CrashReport.setAppChannel(m_MainAC,kChannelName);
        Log.d(TAG, "SetChannel: " + kChannelName);
    }
    /**
     * Deliberately crashes the app in the chosen way, to check that reports arrive; it does
     * nothing before reporting is initialized.
     */
    public static void TestCrash(int eType){
        if(null == m_MainAC) return ;
        Log.d(TAG, "TestCrash");
        if (eType==TEST_JAVA_CRASH){
            CrashReport.testJavaCrash();
        }else if(eType==TEST_NATIVE_CRASH){
            CrashReport.testNativeCrash();
        }else if(eType==TEST_ANR_CRASH){
            CrashReport.testANRCrash();
        }
    }
}
