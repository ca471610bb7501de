/*
 * Wraps the AIHelp customer-support SDK. Init reads the domain, app id, app key and debug flag
 * from Android string resources, then starts the SDK on a background thread and forwards session
 * open and close events to JXLSDKMgr. The static flag m_bInit is set only by the SDK's
 * initialization callback. It gates every public call except updateUserInfo, so calls made before
 * that callback only log and return. ShowRPA turns the caller's config into an entrance id and a
 * comma-joined tag string, pushes user info with those tags, then opens the support page.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.util.HashMap;
import java.util.List;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnAIHelpSessionOpenCallback;
import net.aihelp.ui.listener.OnNetworkCheckResultCallback;

public class AIHelp {
    static final String TAG = "AIHelpMgr";
    /**
     * Singleton state: the activity passed on the first getInstance call is the one every later
     * call uses.
     */
    private static AIHelp m_Inst;
    private static Activity m_MainAC;
    private static boolean m_bInit = false;
    /**
     * Shared between ShowRPA, which rebuilds it on each call, and the static updateUserInfo, which
     * sends it as the user tags; it is empty until ShowRPA has set tags.
     */
    private static String m_kTags = "";

    AIHelp(Activity activity) {
        m_MainAC = activity;
    }

    /**
     * Later calls return the existing instance and ignore their activity argument.
     */
    public static AIHelp getInstance(Activity activity){
        if(m_Inst == null){
            m_Inst = new AIHelp(activity);
        }

        return m_Inst;
    }

    private String m_AppKey = "";
    private String m_DomainName = "";
    private String m_AppID = "";

    public void Init(){
        Log.i(TAG, "Init AIHelp. Version: " + AIHelpSupport.getSDKVersion());

        // A resource id of 0 means the string is absent, so the field keeps its empty default.
        int domainId = XlUtil.GetResourceIdByName(m_MainAC, "string", "aihelp_domain");
        if(domainId != 0){
            m_DomainName = m_MainAC.getResources().getString(domainId);
        }

        int appIdId = XlUtil.GetResourceIdByName(m_MainAC, "string", "aihelp_appid");
        if(appIdId != 0){
            m_AppID = m_MainAC.getResources().getString(appIdId);
        }

        int appKeyId = XlUtil.GetResourceIdByName(m_MainAC, "string", "aihelp_appkey");
        if(appKeyId != 0){
            m_AppKey = m_MainAC.getResources().getString(appKeyId);
        }

        int debugFlagId = XlUtil.GetResourceIdByName(m_MainAC, "string", "aihelp_debug");
        if(debugFlagId != 0){
            String debugFlag = m_MainAC.getResources().getString(debugFlagId);
            // Only the exact value "1" turns on SDK logging; any other text leaves it off.
            if(debugFlag.equals("1"))
                AIHelpSupport.enableLogging(true);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // If any of the three values is missing, the SDK is never initialized and m_bInit
                // stays false, so every gated call becomes a logged no-op.
                if(m_DomainName.isEmpty() || m_AppID.isEmpty() || m_AppKey.isEmpty()){
                    // the app key is masked so it never reaches the log
                    Log.i(TAG, String.format("AIHelp Skip Init. DomainName: %s AppID: %s AppKey: %s some null",
                            m_DomainName, m_AppID, m_AppKey.isEmpty() ? "" : "***"));
                    m_bInit = false;
                    return;
                }

                // 初始化
                AIHelpSupport.init(m_MainAC, m_AppKey, m_DomainName, m_AppID);
                // 初始化回调
                AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                    @Override
                    public void onAIHelpInitialized(boolean initialized, String message) {
                        Log.i(TAG, String.format("AIHelp Initialized: %b message: %s", initialized, message));
                        // A false result keeps the gates closed, just as a skipped init does.
                        m_bInit = initialized;
                        String token = Firebase.getTokenFromPrefs();
                        // Runs after m_bInit is set, so setPushToken's own gate passes when
                        // initialization succeeded.
                        setPushToken(token);
                    }
                });

                //会话页面打开时回调
                AIHelpSupport.setOnAIHelpSessionOpenCallback(new OnAIHelpSessionOpenCallback() {
                    @Override
                    public void onAIHelpSessionOpened() {
                        Log.i(TAG, "AIHelp onAIHelpSessionOpened");
                        JXLSDKMgr.OtherEventsCB("XLSDK_AIHELP_OPEN", "");
                    }
                });

                //会话页面关闭时回调
                AIHelpSupport.setOnAIHelpSessionCloseCallback(new OnAIHelpSessionCloseCallback() {
                    @Override
                    public void onAIHelpSessionClosed() {
                        Log.i(TAG, "AIHelp onAIHelpSessionClosed");
                        JXLSDKMgr.OtherEventsCB("XLSDK_AIHELP_CLOSE", "");
                    }
                });
            }
        }).start();
    }

    public void ShowRPA(HashMap<String, Object> config){
        if(!m_bInit){
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        // Used when config is null or has no "entranceid" key.
        String entrance = "E001";
        m_kTags = "";

        if(null != config){
            Log.i(TAG, "config: " + config.toString());

            if(config.get("entranceid") != null){
                entrance = config.get("entranceid").toString();
            }

            // Unchecked casts: a "elva-custom-metadata" value that is not a HashMap, or
            // "elva-tags" that is not a List, throws ClassCastException.
            HashMap<String, Object> metadata = (HashMap<String, Object>) config.get("elva-custom-metadata");
            if(metadata != null){
                Log.i(TAG, "metadata: " + metadata.toString());

                List<String> tags = (List<String>) metadata.get("elva-tags");
                if(tags != null){
                    Log.i(TAG, "elva-tags: " + tags.toString());

                    // Joins with commas and no trailing separator: ["vip","pay"] gives "vip,pay",
                    // and an empty list leaves "".
                    for(int i = 0; i < tags.size(); i++){
                        m_kTags = m_kTags.concat(tags.get(i));
                        if(i < tags.size() - 1) m_kTags = m_kTags.concat(",");
                    }
                    Log.i(TAG, "setUserTags: " + m_kTags);
                }
            }
        }

        // Called before show so the tags built in this call reach the SDK with the user id, name
        // and server id.
        updateUserInfo();

        AIHelpSupport.show(new ApiConfig.Builder()
            .setEntranceId(entrance)
            .build());
    }

    public static void showSingleFAQ(String faqID){
        if(!m_bInit){
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        AIHelpSupport.showSingleFAQ(faqID, ShowConversationMoment.ALWAYS);
    }

    /**
     * Not gated by m_bInit, so it reaches the SDK even when Init skipped or failed.
     */
    public static void updateUserInfo(){
        AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                .setUserId(XlAccountAPI.GetUserID())
                .setUserName(XlAccountAPI.GetUserName())
                .setServerId(XlAccountAPI.GetWorldid())
                .setUserTags(m_kTags)
                .build());
    }

    public static void setPushToken(String token) {
        if(!m_bInit){
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        Log.i(TAG, "setPushToken: " + token);
        AIHelpSupport.setPushTokenAndPlatform(token, PushPlatform.FIREBASE);
    }

    public static void LogOut(){
        if(!m_bInit){
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        // 清除用户信息
        AIHelpSupport.resetUserInfo();
        Log.i(TAG, "AIHelp LogOut resetUserInfo!");
    }

    public static void setNetworkCheckHostAddress(String networkString) {
        if (!m_bInit) {
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        String host = networkString;
        // A null or empty argument falls back to the default host.
        if((host == null || host.isEmpty()))	host = "aihelp.net";

        Log.i(TAG, "setNetworkCheckHostAddress: " + host);

        AIHelpSupport.setNetworkCheckHostAddress(host, new OnNetworkCheckResultCallback() {
            @Override
            public void onNetworkCheckResult(String result) {
                // The check result is only logged, not passed back to the caller.
                Log.i(TAG, "onNetworkCheckResult: " + result);
            }
        });
    }

    public static void setUploadLogPath(String path){
        if(!m_bInit){
            Log.i(TAG, "AIHelp init first.");
            return;
        }

        // The path is forwarded unchanged, with no check that it exists.
        AIHelpSupport.setUploadLogPath(path);
        Log.i(TAG, "setUploadLogPath: " + path);
    }
}
