/*
 * Connects a host Activity to an account web API through mostly static state and methods. It
 * builds signed query strings for the API's numbered methods, keeps the user's id, account name
 * and password in a private SharedPreferences file, and sends login, logout, payment checks,
 * translation, help and promotion requests through async web tasks. The constructor has to run
 * first: most methods return early or return empty values while the static activity is null, and
 * the constructor stores itself as the static instance that async callbacks use to reach the
 * listeners. The stored credentials decide the login state at startup, and login replies and
 * logout change it later. Results go back to the host through the login, register and generic
 * event listeners, with event names taken from the string constants.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dalrovel.sdk.ibridge.AIHelp;
import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.FacebookHandler;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.GooglePlusHandler;
import com.dalrovel.sdk.ibridge.IAPHandler;
import com.dalrovel.sdk.ibridge.JFBAppEvent;
import com.dalrovel.sdk.ibridge.TwitterSDK;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Almost every field is static, so a second instance replaces the activity and the instance that
 * every static method and callback uses. The listener fields belong to each instance, but
 * callbacks reach them only through m_Inst, which is the most recent instance.
 */
public class XlAccountAPI {

    /**
     * Result codes for OnLoginProcessListener. In this class the listener is called only with
     * LOGIN_SUCCEEDED, because a failed login reply opens the error dialog and does not notify the
     * listener.
     */
    public static final int LOGIN_SUCCEEDED = 0;
    public static final int LOGIN_FAIL = -1;

    public static final int LOGINUI_DEFAULT = 0;
    public static final int LOGINUI_OPEN = 1;
    public static final int LOGINUI_CLOSE = 2;

    /**
     * Modes accepted by AutoLogin(int). 0 opens the normal login flow when nothing is stored. 1
     * creates a quick account straight away when nothing is stored. 2 only opens the link view,
     * and only for a fast-login account.
     */
    public static final int AUTOLOGIN_MODE_DEFAULT = 0;
    public static final int AUTOLOGIN_MODE_FASTCREATE = 1;
    public static final int AUTOLOGIN_MODE_LINK = 2;

    /**
     * InitLoginStatus derives these states from the stored preferences. A stored account name with
     * a password gives 2, a stored id with a password gives 1, and anything else gives 0. Login
     * and logout flows change the state after that.
     */
    public static final int LOGIN_STATUS_UNLOGIN = 0;   // 還沒登入過
    public static final int LOGIN_STATUS_FASTLOGIN = 1; // 快登模式
    public static final int LOGIN_STATUS_ACCOUNTLOGIN = 2; // 帳號模式

    public static final int LC_CREATE = 1;
    public static final int LC_START = 2;
    public static final int LC_RESTART = 3;
    public static final int LC_RESUME = 4;
    public static final int LC_PAUSE = 5;
    public static final int LC_STOP = 6;
    public static final int LC_DESTROY = 7;

    /**
     * Names passed as the first argument of OnEventListener.onEventCall. The extra params depend
     * on the event: firstview_finish carries the group and a close command, lang_translate carries
     * the translated text, and the wallet and recaptcha events carry decoded deep-link data.
     */
    public final static String EVENTCALL_RECAPTCHA = "recaptcha";
    public final static String EVENTCALL_SOCIAL_SHARE = "social_share";
    public final static String EVENTCALL_TWITTER_SHARE_SUCC = "twitter_share_succ";
    public final static String EVENTCALL_LANG_TRANSLATE = "lang_translate";
    public final static String EVENTCALL_LOGIN_CANCEL = "login_cancel";
    public final static String EVENTCALL_LOGOUT_FINISH = "logout_finish";
    public final static String EVENTCALL_FIRSTVIEW_FINISH = "firstview_finish";
    public final static String EVENTCALL_ASSETPACK_PREPARED = "assetpack_prepared";
    public final static String EVENTCALL_ASSETPACK_COMPLETED = "assetpack_completed";
    public final static String EVENTCALL_WALLET_CONNECT = "wallet_connect";
    public final static String EVENTCALL_WALLET_TRANSFER = "wallet_transfer";
    public final static String EVENTCALL_XPAY_GAEVENT = "xpay_ga_event";
    public final static String EVENTCALL_IAP_PAY_CHECK_RESULT = "iap_pay_check_result";
    public final static String EVENTCALL_WEBPAY_CHECK_RECEIPT = "webpay_check_receipt";
    public final static String EVENTCALL_WEBPAY_SUCCESS = "webpay_success";
    public final static String EVENTCALL_WEBPAY_FAIL = "webpay_fail";

    OnEventListener m_OnEventListener = null;

    public final static String VERSION = "6.10.10";

    /**
     * Token from the last successful login reply. It is added to redirect and promotion requests.
     * It lives only in memory, so after a restart it stays empty until a new login reply arrives.
     */
    static String m_Token = "";

    /**
     * The position in this array is the value of the matching METHOD_ constant. MakeURLContent
     * sends "mobile." plus the entry, so METHOD_LOGIN (3) becomes method=mobile.account_login.
     * Inserting or reordering an entry shifts every constant below it.
     */
    static final String[] kMethod = new String[]{
            "create_account",
            "create_account_quickly",
            "create_account_mapping",

            "account_login",
            "social_login",
            "fold",
            "redir",
            "push_token",
            "social_mapping",

            "pay_prepare",
            "pay_success",
            "pay_unfinish",
            "pay_check",
            "order_void_list",
            "pay_check_return",
            "aihelp",
            "promotion",
    };

    /**
     * Each value indexes kMethod. For example METHOD_REBUY (13) selects "order_void_list" and
     * METHOD_PAY_CHECK (12) selects "pay_check". Any value outside 0..16 makes MakeURLContent
     * throw an index exception.
     */
    public static final int METHOD_CREATE_ACCOUNT = 0;
    public static final int METHOD_CREATE_ACCOUNT_QUICKLY = METHOD_CREATE_ACCOUNT + 1;
    public static final int METHOD_MAPPING = METHOD_CREATE_ACCOUNT + 2;

    public static final int METHOD_LOGIN = METHOD_CREATE_ACCOUNT + 3;
    public static final int METHOD_SOCIAL_LOGIN = METHOD_CREATE_ACCOUNT + 4;
    public static final int METHOD_FOLD = METHOD_CREATE_ACCOUNT + 5;
    public static final int METHOD_REDIR = METHOD_CREATE_ACCOUNT + 6;
    public static final int METHOD_PUSHTOKEN = METHOD_CREATE_ACCOUNT + 7;
    public static final int METHOD_SOCIAL_MAPPING = METHOD_CREATE_ACCOUNT + 8;

    public static final int METHOD_PAY_PREPARE = METHOD_CREATE_ACCOUNT + 9;
    public static final int METHOD_PAY_SUCCESS = METHOD_CREATE_ACCOUNT + 10;
    public static final int METHOD_PAY_UNFINISH = METHOD_CREATE_ACCOUNT + 11;
    public static final int METHOD_PAY_CHECK = METHOD_CREATE_ACCOUNT + 12;
    public static final int METHOD_REBUY = METHOD_CREATE_ACCOUNT + 13;
    public static final int METHOD_PAY_CHECK_RETURN = METHOD_CREATE_ACCOUNT + 14;
    public static final int METHOD_AIHELP = METHOD_CREATE_ACCOUNT + 15;
    public static final int METHOD_PROMOTION = METHOD_CREATE_ACCOUNT + 16;

    /**
     * MakeArg turns a METHOD_ARGUMENT_ constant into a query key by its position in this array.
     * METHOD_ARGUMENT_KEY_ACCOUNT (1) goes out as "mid" and METHOD_ARGUMENT_ACCOUNTID (9) as
     * "aid". This array and the constants below have to stay aligned.
     */
    static final String[] kArgKeys = new String[]{
            "id",
            "mid",
            "pwd",
            "new_pwd",
            "provider",
            "fbid",
            "accesstoken",
            "target",
            "token",

            "aid",
            "sid",
            "cid",
            "socialid",
            "payment",
            "level",
            "authtime",
            "productId",
            "packageName",

            "ppv1",
            "orderkey",
            "apiversion",

            "bundleid",
            "char_name",
            "xluserid",
            "charlevel",
            "payload",

            "eventid",
            "refer",
    };

    /**
     * Indexes into kArgKeys for MakeArg. The names describe what callers put in; the key that is
     * sent is the array entry. For example METHOD_ARGUMENT_SERVERID (10) is sent as "sid".
     */
    public static final int METHOD_ARGUMENT_KEY_ID = 0;
    public static final int METHOD_ARGUMENT_KEY_ACCOUNT = 1;
    public static final int METHOD_ARGUMENT_KEY_PASSWORD = 2;
    public static final int METHOD_ARGUMENT_KEY_NEW_PASSWORD = 3;
    public static final int METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM = 4;
    public static final int METHOD_ARGUMENT_KEY_FB_ID = 5;
    public static final int METHOD_ARGUMENT_KEY_SOCIAL_TOKEN = 6;
    public static final int METHOD_ARGUMENT_TARGET = 7;
    public static final int METHOD_ARGUMENT_TOKEN = 8;

    public static final int METHOD_ARGUMENT_ACCOUNTID = 9;
    public static final int METHOD_ARGUMENT_SERVERID = 10;
    public static final int METHOD_ARGUMENT_CHARACTERID = 11;
    public static final int METHOD_ARGUMENT_KEY_SOCIAL_ID = 12;
    public static final int METHOD_ARGUMENT_KEY_PAYMENT = 13;
    public static final int METHOD_ARGUMENT_KEY_LEVEL = 14;
    public static final int METHOD_ARGUMENT_KEY_AUTHTIME = 15;
    public static final int METHOD_ARGUMENT_KEY_PRODUCTID = 16;
    public static final int METHOD_ARGUMENT_KEY_PACKNAME = 17;

    public static final int METHOD_ARGUMENT_KEY_PPV1 = 18;
    public static final int METHOD_ARGUMENT_KEY_ORDERKEY = 19;
    public static final int METHOD_ARGUMENT_KEY_APIVERSION = 20;

    public static final int METHOD_ARGUMENT_KEY_BUNDLEID = 21;
    public static final int METHOD_ARGUMENT_KEY_CHARNAME = 22;
    public static final int METHOD_ARGUMENT_KEY_USERID = 23;
    public static final int METHOD_ARGUMENT_KEY_CHARLEVEL = 24;
    public static final int METHOD_ARGUMENT_KEY_PAYLOAD = 25;

    public static final int METHOD_ARGUMENT_KEY_EVENTID = 26;
    public static final int METHOD_ARGUMENT_KEY_REFERRER = 27;

    /**
     * Values passed to getMobileRedirUrl, which sends them as the "target" query argument of the
     * redir method.
     */
    public static final String METHOD_REDIR_TARGET_LOBI = "lobi";
    public static final String METHOD_REDIR_TARGET_NEWS = "news";
    public static final String METHOD_REDIR_TARGET_FB = "fb";
    public static final String METHOD_REDIR_TARGET_REPORT = "report";
    public static final String METHOD_REDIR_TARGET_LICENSE = "license";
    public static final String METHOD_REDIR_TARGET_AGREEMENT = "agreement";
    public static final String METHOD_REDIR_TARGET_PAYRULE = "payrule";
    public static final String METHOD_REDIR_TARGET_PRIZE = "prize";
    public static final String METHOD_REDIR_TARGET_PAYMENT = "payment";
    public static final String METHOD_REDIR_TARGET_CS = "cs";
    public static final String METHOD_REDIR_TARGET_WEB = "web";
    public static final String METHOD_REDIR_TARGET_REMOVAL = "req_removal";
    public static final String METHOD_REDIR_TARGET_TWITTER = "twitter";
    public static final String METHOD_REDIR_TARGET_XPAY = "xpay";
    public static final String METHOD_REDIR_TARGET_LOGIN_APPLE = "login_apple_1";
    public static final String METHOD_REDIR_TARGET_LOGIN_TWITTER = "login_twitter";

    /**
     * Path segments used by MakeURL_V2, placed just before the app id. initSDKUrl sends "init"
     * while the constructor runs, and BrowserLogin sends "login".
     */
    public static final String METHOD_V2_INIT = "init";
    public static final String METHOD_V2_LOGIN = "login";

    //==RequestCode
    public static final int LOGIN_REQUEST_CODE = 6001;
    /**
     * Request codes passed to startActivityForResult. The host has to forward its own
     * onActivityResult to the static onActivityResult here. That method clears the login flag for
     * the login codes and turns the first-view codes into firstview_finish events.
     */
    public static final int CREATE_REQUEST_CODE = 6002;
    public static final int RESULT_REQUEST_CODE = 6003;
    public static final int FASTIN_REQUEST_CODE = 6004;
    public static final int LINK_REQUEST_CODE = 6005;
    public static final int LOGINED_REQUEST_CODE = 6006;
    public static final int DEPOSIT_REQUEST_CODE = 6007;
    public static final int WEBVIEW_REQUEST_CODE = 6008;
    public static final int FIRSTVIEW_REQUEST_CODE = 6009;
    public static final int FIRSTVIEW_PATCHED_REQUEST_CODE = 6010;
    public static final int FIRSTVIEW_LOGINED_REQUEST_CODE = 6011;
    public static final int FB_SHARE_REQUEST_CODE = 6012;
    public static final int TWITTER_SHARE_REQUEST_CODE = 6013;
    public static final int LINE_REQUEST_CODE = 6014;
    public static final int SOCIALSHARE_REQUEST_CODE = 6015;
    public static final int BROWSERVIEW_REQUEST_CODE = 6016;
    public static final int PHOTO_GET_PATH_REQUEST_CODE = 6017;

    static final String TAG = "XlAccountAPI";
    /**
     * Name of the private preferences file. It holds the user id, account name, password,
     * advertising id and open-app flag. ClearAccountData empties the whole file, so the
     * advertising id and open-app flag are removed as well.
     */
    static final String STORE_NAME = "xl_LoginSDK_Prefs";
    static final String USER_ID_KEY = "xlUserID";
    static final String USER_ACCOUNT_KEY = "xlUserAccount";
    static final String USER_PASSWORD_KEY = "xlUserPassword";
    static final String USER_ADID_KEY = "xlADID";
    static final String USER_OPEN_APP = "xlUserOpenApp";
    static final String m_kMethodid = "mobile";
    /**
     * Set by the constructor. Most members check it for null, so calls made before construction do
     * nothing or return "" (or "0" for the advertising id).
     */
    static Activity m_Activity;
    static int m_nLoginState = 0;
    static int m_nAutoLoginMode = 0;
    /**
     * A value of 1 makes toStartupView go to BrowserLogin instead of the built-in views. The value
     * comes from the xllogintype resource and can be replaced later by the init reply's logintype.
     */
    static int m_nLoginType = 0;
    static String m_kAppid = "";
    static String m_kSecretkey = "";
    static String m_kChannel = "";
    static int m_nSubmittal = 0;
    static String m_kCharid = "";
    static String m_kCharName = "";
    static String m_kCharLevel = "";
    static String m_kWorldid = "";
    static String m_kWorldName = "";
    /**
     * Starts at 1. The constructor sets it to 1 or 0 only when the xlpaycheck_mode resource is
     * exactly "1" or "0"; any other text keeps 1.
     */
    static int m_nPayCheckMode = 1;
    static String m_kSessionID = "";
    /**
     * Raw age_list text from a login reply. IsShowAgeList turns it into an int.
     */
    static String m_ShowAgeList = "";
    static String m_DefaultServer = "";
    static String m_RetvarJSON = "";
    static String m_eventId = "";
    static String m_referrer = "";
    /**
     * Product ids from the iap_list of a login reply. setIAPStoreList empties the list before
     * filling it again.
     */
    public static List<String> m_kIAPSkuList = new ArrayList<>();
    static JSONObject m_kRemoteConfigData;
    static String m_kGameStartJson = "";
    /**
     * Full text of the last VIEW intent's uri, stored by ParsingDeepLink before any mode is
     * handled.
     */
    public static String m_kURLSchemeTemp = "";

    OnLoginProcessListener m_OnLoginProcessListener;

    /**
     * Receives LOGIN_SUCCEEDED after a login reply is read. Before the call,
     * notifyOnLoginProcessListener passes the user id to the file handler and to the push-token
     * sender.
     */
    public interface OnLoginProcessListener {
        void onCompleted(int loginstate);
    }

    OnLifeCycleListener m_OnLifeCycleListener;

    public interface OnLifeCycleListener {
        void onCompleted(int nLifeCycleState);
    }

    OnRegisterProcessListener m_OnRegisterProcessListener;

    /**
     * In this class it is called only from WebLoginCB, with "web_login", when the reply marks the
     * account as new (isfirst 1).
     */
    public interface OnRegisterProcessListener {
        void onCompleted(String kCreateSource);
    }

    public interface OnEventListener {
        void onEventCall(String eventName, Object... params);
    }

    /**
     * Set to the newest instance by the constructor. Static code and async callbacks use it to
     * reach the instance listeners, and most of them check it for null first.
     */
    public static XlAccountAPI m_Inst;

    /**
     * The constructor always sets this to true, so the view helpers use fragments. The activity
     * branches run only if outside code sets it to false after construction.
     */
    public static boolean m_bIsFragment = true;
    public static boolean m_bIsAppCompatActivity = false;
    /**
     * Container passed to XlFirstViewAPI.showFirstView in fragment mode. It stays null unless the
     * host assigns it.
     */
    public static ViewGroup m_ParentView;
    public static int m_nTwitterLoginType;

    /**
     * Login button switches from the init reply's login_button object. The value is 0 when the key
     * was not sent, 1 when it was true, and 2 when it was false.
     */
    public static int m_quickly = 0;
    public static int m_xplus = 0;
    public static int m_google = 0;
    public static int m_apple = 0;
    public static int m_facebook = 0;
    public static int m_twitter = 0;
    public static int m_line = 0;

    /**
     * Set while a login view or auto-login request is in progress. Login and AutoLogin return at
     * once while it is true.
     */
    static boolean m_bIsOnLogin = false;
    /**
     * While true, ShowAIHelp fetches the help config from the API. After one successful fetch it
     * becomes false, and the cached m_AIHelpConfig is reused until setAIHelpConfigUpdate(true)
     * drops it.
     */
    static boolean m_bAIHelpConfigUpdate = true;
    static JSONObject m_AIHelpConfig = null;

    /**
     * Base of every MakeURL request and the POST target for pay checks. It can be replaced by the
     * xlogin_url resource, by the init reply's loginurl, or by an apitest deep link in debuggable
     * builds.
     */
    static String kBaseURL = "https://mapi.x-legend.com.tw/api/xl_api.php";
    static String m_kPlatform = "Android";
    /**
     * Base for MakeURL_V2. While it is empty, MakeURL_V2 returns null, so initSDKUrl and
     * BrowserLogin do nothing.
     */
    static String m_kSDKURL = "";

    public static void setIsLogin(boolean isLogin){
        m_bIsOnLogin = isLogin;
        Log.i(TAG, "setIsLogin: " + m_bIsOnLogin);
    }

    /**
     * Tag of the fragment currently shown. The -11035 branch of the error dialog looks it up by
     * this tag and removes it.
     */
    static String m_kNowFragmentTAG = "";
    public static void setNowFragmentTAG(String nowFragmentTAG){
        m_kNowFragmentTAG = nowFragmentTAG;
    }

    /**
     * Returns base/kMethod/kAppid with args as query parameters. For example, base B, "init" and
     * app id A give B/init/A?appchannel=...&platform=.... Uri.Builder encodes each value itself,
     * and the parameter order follows the map's iteration order. The result is null when there is
     * no activity or no SDK URL.
     */
    public static Uri MakeURL_V2(String kMethod, String kAppid, Map<String, String> args) {
        if (m_Activity == null)
            return null;

        if (m_kSDKURL.isEmpty()) {
            Log.i(TAG, "xlsdk_url null, MakeURL_V2 disable.");
            return null;
        }

        Uri.Builder builder = Uri.parse(m_kSDKURL).buildUpon();
        builder.appendPath(kMethod);
        builder.appendPath(kAppid);

        if (args != null) {
            for (String argKey : args.keySet()) {
                String argValue = args.get(argKey);
                builder.appendQueryParameter(argKey, argValue);
            }
        }

        return builder.build();
    }

    /**
     * nKey has to be 0..27, or the kArgKeys lookup throws. The value is stored as given, and
     * MakeURLContent does not encode it later, so callers encode text that may contain '&' or
     * spaces. A repeated key overwrites the earlier value.
     */
    public static void MakeArg(Map<String, String> mapArgs, int nKey, String kValue) {
        mapArgs.put(kArgKeys[nKey], kValue);
    }

    /**
     * Returns kBaseURL, then "?", then the signed content. It returns "" instead when no activity
     * is set.
     */
    public static String MakeURL(int nMethod, Map<String, String> mapArgs) {
        if (m_Activity == null)
            return "";
        String kContent = kBaseURL + "?";
        kContent += MakeURLContent(nMethod, mapArgs);

        return kContent;
    }

    /**
     * Builds the query text for METHOD_ nMethod. The hashkey is an MD5 of only the first three
     * pairs plus "&secret=" and the secret. For login the hashed text is
     * "appid=A&method=mobile.account_login&rp_data_type=json&secret=S". Every pair added after the
     * hashkey, including mapArgs, is outside the hash, so the hashkey line has to stay right after
     * rp_data_type.
     */
    public static String MakeURLContent(int nMethod, Map<String, String> mapArgs) {
        if (m_Activity == null)
            return "";
        String kContent = "appid=" + m_kAppid;
        kContent += "&method=" + m_kMethodid + "." + kMethod[nMethod];

        // 指定回傳資料為json格式
        kContent += "&rp_data_type=json";

        kContent += "&hashkey=" + getHashKey(kContent);
        
        // If the device id cannot be encoded, the deviceid pair is left out and the rest of the
        // query is still built.
        try {
            kContent += "&deviceid=" + URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "MakeURLContent deviceid exception: "+e.getLocalizedMessage());
            e.printStackTrace();
        }
        kContent += "&appchannel=" + m_kChannel;
        kContent += "&submittal=" + m_nSubmittal;
        kContent += "&platform=" + m_kPlatform;
        kContent += "&hardware=" + kDeviceModel;
        kContent += "&platform_ver=" + kPlatform_ver;
        try {
            // API 28 and later read the long version code, older versions read versionCode. If the
            // package lookup fails, the appver pair is left out.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                kContent += "&appver=" + m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).getLongVersionCode();
            }else{
                kContent += "&appver=" + m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionCode;
            }
        } catch (Exception e) {
            Log.e(TAG, "MakeURLContent appver exception: "+e.getLocalizedMessage());
            e.printStackTrace();
        }
        kContent += "&lang=" + XlUtil.loadLanguage(m_Activity);
        // The first call creates the random session id. Every request after that carries the same
        // id for the rest of the process.
        kContent += "&sessionid=" + GetSessionID();
        kContent += "&currency=" + IAPHandler.getStoreCurrency();
        kContent += "&cy=" + XlUtil.getDeviceLanguage(2);
        try {
            // The game-start JSON is URL-encoded so its braces and quotes stay inside one value.
            // While it is unset, it is sent as an empty value.
            kContent += "&extra=" + URLEncoder.encode(GetGameStartJson(), "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "MakeURLContent extra exception: "+e.getLocalizedMessage());
            e.printStackTrace();
        }
        kContent += "&os=" + "android";
        kContent += "&deeplink=" + m_Activity.getPackageName();

        // Extra pairs are joined without encoding, in HashMap order. Callers such as
        // getMobileRedirUrl encode the free-text values before passing them in.
        if (mapArgs != null) {
            for (String argKey : mapArgs.keySet()) {
                String argValue = mapArgs.get(argKey);
                kContent += "&" + argKey + "=" + argValue;
            }
        }
        return kContent;
    }

    /**
     * Builds a signed redir request for the target page. It carries the stored user id, world id,
     * character id, token and level as raw values, and the character name URL-encoded. If encoding
     * fails, the char_name pair is left out.
     */
    public static String getMobileRedirUrl(String target) {
        Map<String, String> args = new HashMap<>();
        MakeArg(args, METHOD_ARGUMENT_TARGET, target);
        MakeArg(args, METHOD_ARGUMENT_ACCOUNTID, GetUserID());
        MakeArg(args, METHOD_ARGUMENT_SERVERID, GetWorldid());
        MakeArg(args, METHOD_ARGUMENT_CHARACTERID, GetCharid());
        MakeArg(args, METHOD_ARGUMENT_TOKEN, GetToken());
        MakeArg(args, METHOD_ARGUMENT_KEY_CHARLEVEL, GetCharLevel());
        try {
            MakeArg(args, METHOD_ARGUMENT_KEY_CHARNAME, URLEncoder.encode(GetCharName(), "utf-8"));
        } catch (Exception e) {
            Log.e(TAG, "getMobileRedirUrl GetCharName exception: "+e.getLocalizedMessage());
            e.printStackTrace();
        }

        return MakeURL(XlAccountAPI.METHOD_REDIR, args);
    }

    /**
     * cmdArgs is appended as is, so it has to start with "&" to form a further query pair.
     */
    public static String getMobileRedirUrl(String target, String cmdArgs) {
        return getMobileRedirUrl(target) + cmdArgs;
    }

    /**
     * MD5 over the content followed by "&secret=" and the secret key from resources. The API can
     * check the request only if it computes the same digest from the same prefix.
     */
    static String getHashKey(String kContent) {
        return XlUtil.getMD5(kContent + "&secret=" + m_kSecretkey);
    }
    
    /**
     * Everything here depends on a listener being set. Without one, the login account id and push
     * token are not sent either.
     */
    void notifyOnLoginProcessListener(int loginstate) {
        if (m_OnLoginProcessListener != null) {
            XlFileHandler.setLoginAccountID(GetUserID());
            Firebase.sendPushTokenToXLSDKUrl(GetUserID());
            m_OnLoginProcessListener.onCompleted(loginstate);
        }
    }

    public void setOnLoginProcessListener(OnLoginProcessListener listener) {
        m_OnLoginProcessListener = listener;
    }

    void notifyOnLifeCycleListener(int nLifeCycleState) {
        if (m_OnLifeCycleListener != null) {
            m_OnLifeCycleListener.onCompleted(nLifeCycleState);
        }
    }

    public void setOnLifeCycleListener(OnLifeCycleListener listener) {
        m_OnLifeCycleListener = listener;
    }

    void notifyOnRegisterProcessListener(String kCreateSource) {
        if (m_OnRegisterProcessListener != null) {
            m_OnRegisterProcessListener.onCompleted(kCreateSource);
        }
    }

    public void setOnRegisterProcessListener(OnRegisterProcessListener listener) {
        m_OnRegisterProcessListener = listener;
    }

    static String kDeviceModel = "";
    static String kPlatform_ver = "";

    /**
     * The order matters. m_Activity and m_Inst are set first because the resource, preference and
     * URL helpers read them. The app id, URLs, channel and secret are loaded before
     * InitLoginStatus, initSDKUrl and ParsingDeepLink, which use those values.
     */
    public XlAccountAPI(Activity activity) {
        m_Activity = activity;
        m_Inst = this;
        Log.i(TAG, "Version: " + VERSION);

        XlUtil.readLanguage(m_Activity);

        Log.i(TAG, "TimeZone: " + XlUtil.getTimeZone());
        Log.i(TAG, String.format("DeviceLanguage: %s langCode: %s country: %s", XlUtil.getDeviceLanguage(1), XlUtil.getDeviceLanguage(0), XlUtil.getDeviceLanguage(2)));
        Log.i(TAG, "Store Channel: " + XlUtil.getStringMetaData(m_Activity, "CHANNEL"));

        try {
            // Device model and OS release are encoded once here and reused by every MakeURLContent
            // call. If encoding fails, both keep their "" values.
            kDeviceModel = URLEncoder.encode(Build.MODEL, "UTF-8");
            kPlatform_ver = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Build exception: "+e.getLocalizedMessage());
            e.printStackTrace();
        }

        Log.i(TAG, "DeviceModel: " + kDeviceModel);
        Log.i(TAG, "DeviceOS: " + kPlatform_ver);

        m_nTwitterLoginType = XlUtil.GetIntResourceByName(m_Activity, "xlweb_twitter_login");
        Log.i(TAG, "TwitterLoginType: " + m_nTwitterLoginType);

        m_bIsFragment = true;
        Log.i(TAG, "LoginSubView: " + m_bIsFragment);
        // Records whether the host activity is an AppCompatActivity, so other code can check it.
        m_bIsAppCompatActivity = (m_Activity instanceof AppCompatActivity);
        Log.i(TAG, "IsAppCompatActivity: " + m_bIsAppCompatActivity);

        SetAppid(XlUtil.GetStringResourceByName(m_Activity, "xlogin_appid"));
        SetAPIUrl(XlUtil.GetStringResourceByName(m_Activity, "xlogin_url"));
        SetSDKUrl(XlUtil.GetStringResourceByName(m_Activity, "xlsdk_url"));
        SetChannel(XlUtil.GetStringResourceByName(m_Activity, "xlogin_channel"));
        // The secret key only comes from this resource. No setter replaces it, so every hashkey
        // depends on the xlogin_secretkey resource.
        m_kSecretkey = XlUtil.GetStringResourceByName(m_Activity, "xlogin_secretkey");

        Log.i(TAG, "DEBUG_LOG : " + XlUtil.DEBUG_LOG);

        String kPayCheckMode = XlUtil.GetStringResourceByName(m_Activity, "xlpaycheck_mode");
        if (kPayCheckMode.contentEquals("1"))
            m_nPayCheckMode = 1;
        else if (kPayCheckMode.contentEquals("0"))
            m_nPayCheckMode = 0;

        Log.i(TAG, "IAP PayCheckMode : " + m_nPayCheckMode);
        // The advertising id is fetched on a background thread, and only when Play services are
        // present. Until it is saved, GetADID returns the stored value or "0".
        if (XlUtil.hasGooglePlayServices(m_Activity)) {
            retrieveAdvertisingID(m_Activity);
        }

        // An xllogintype resource of 1 selects browser login. A later init reply can still change
        // it through its logintype field.
        if (XlUtil.GetIntResourceByName(m_Activity, "xllogintype") == 1)
            XlAccountAPI.SetLoginType(1);

        XlFileHandler.setAssetManager(activity, "");
        
        // Has to run after m_Activity is set, because it reads the stored credentials from
        // preferences.
        InitLoginStatus();
        // Runs asynchronously. Requests made before its reply arrives still use the resource API
        // URL and the default login type.
        initSDKUrl();
        // Passed false so the launch intent may change the API URL through an apitest link. Later
        // intents from onNewIntent may not.
        ParsingDeepLink(m_Activity.getIntent(),false);
    }

    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }

    public void notifyOnEventListener(String kEventCall, Object... params) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(kEventCall, params);
        }
    }

    /**
     * Clears the list first, then adds each entry. If the array is null, or an entry cannot be
     * read as a string, the exception is caught and the list keeps only what was added before it.
     */
    public static void setIAPStoreList(JSONArray array) {
        m_kIAPSkuList.clear();

        try {
            for (int i = 0; i < array.length(); i++) {
                m_kIAPSkuList.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The account name is checked first, so a stored name, id and password give ACCOUNTLOGIN. A
     * password is needed in both logged-in cases; an id or name without it gives UNLOGIN.
     */
    private void InitLoginStatus() {
        if (GetUserName().length() > 0 && GetUserPassword().length() > 0)
            SetLoginStatus(LOGIN_STATUS_ACCOUNTLOGIN);
        else if (GetUserID().length() > 0 && GetUserPassword().length() > 0)
            SetLoginStatus(LOGIN_STATUS_FASTLOGIN);
        else
            SetLoginStatus(LOGIN_STATUS_UNLOGIN);
    }

    public static int GetPayCheckMode() {
        return m_nPayCheckMode;
    }

    public void SetAppid(String kAppid) {
        m_kAppid = kAppid;
        Log.i(TAG, "SetAppid " + m_kAppid);
    }

    /**
     * An empty value is ignored and the previous URL stays. SetAPIUrl below follows the same rule.
     */
    public void SetSDKUrl(String kSDKUrl) {
        if(!kSDKUrl.isEmpty()) {
            m_kSDKURL = kSDKUrl;
            Log.i(TAG, "SetSDKUrl " + m_kSDKURL);
        }
    }

    public void SetAPIUrl(String kAPIUrl) {
        if (!kAPIUrl.isEmpty()) {
            kBaseURL = kAPIUrl;
            Log.i(TAG, "SetAPIUrl " + kBaseURL);
        }
    }

    public static String GetAppid() {
        return m_kAppid;
    }

    public void SetSubmittal(int nSubmittal) {
        m_nSubmittal = nSubmittal;
        Log.i(TAG, "SetSubmittal " + m_nSubmittal);
    }

    public void SetGameStartJson(String kJson) {
        m_kGameStartJson = kJson;
    }

    static public String GetGameStartJson() {
        return m_kGameStartJson;
    }

    public void SetRemoteConfigData(JSONObject remoteconfigdata) {
        m_kRemoteConfigData = remoteconfigdata;
    }

    /**
     * Returns "" instead of null when no remote config has been set.
     */
    static public String GetRemoteConfigData() {
        return m_kRemoteConfigData != null ? m_kRemoteConfigData.toString() : "";
    }

    public void SetChannel(String kChannel) {
        m_kChannel = kChannel;
    }

    static public String GetChannel() {
        return m_kChannel;
    }

    public void SetCharid(String kCharid) {
        m_kCharid = kCharid;
    }

    static public String GetCharid() {
        return m_kCharid;
    }

    public void SetCharName(String kCharName) {
        m_kCharName = kCharName;
    }

    static public String GetCharName() {
        return m_kCharName;
    }

    public void SetCharLevel(String kCharLevel) {
        m_kCharLevel = kCharLevel;
    }

    static public String GetCharLevel() {
        return m_kCharLevel;
    }

    public void SetWorldid(String kWorldid) {
        m_kWorldid = kWorldid;
    }

    static public String GetWorldid() {
        return m_kWorldid;
    }

    public void SetWorldName(String kWorldName) {
        m_kWorldName = kWorldName;
    }

    static public String GetWorldName() {
        return m_kWorldName;
    }

    static public String GetToken() {
        return m_Token;
    }

    static public void SetToken(String kToken) {
        m_Token = kToken;
    }

    static public void SetLoginStatus(int nStatus) {
        m_nLoginState = nStatus;
    }

    static public int GetLoginStatus() {
        return m_nLoginState;
    }

    public static void SetAutoLoginMode(int nAutoLoginMode) {
        Log.i(TAG, "SetAutoLoginMode: " + nAutoLoginMode);
        m_nAutoLoginMode = nAutoLoginMode;
    }

    public static int GetAutoLoginMode() {
        return m_nAutoLoginMode;
    }


    public static void SetLoginType(int nType) {
        Log.i(TAG, "SetLoginType: " + nType);
        m_nLoginType = nType;
    }

    public static int GetLoginType() {
        return m_nLoginType;
    }

    public static void SetShowAgeList(String ShowAgeList)
    {
        m_ShowAgeList = ShowAgeList;
        Log.i(TAG, "SetShowAgeList " + m_ShowAgeList);
    }

    /**
     * Parses the age_list text. "1" gives 1, while an empty value or any text that is not a number
     * gives 0.
     */
    public static int IsShowAgeList()
    {
        try {
            return Integer.parseInt(m_ShowAgeList);
        } catch (Exception e) {
            Log.i(TAG, "Not SetShowAgeList, IsShowAgeList return 0.");
            return 0;
        }
    }

    public static void SetDefaultServer(String DefaultServer)
    {
        m_DefaultServer = DefaultServer;
    }

    public static String GetDefaultServer()
    {
        return m_DefaultServer;
    }

    public static void SetRetvarJSON(String RetvarJson)
    {
        m_RetvarJSON = RetvarJson;
    }

    public static String GetRetvarJSON()
    {
        return m_RetvarJSON;
    }

    public static void SetPromotionEventID(String EventID)
    {
        m_eventId = EventID;
    }

    public static String GetPromotionEventID()
    {
        return m_eventId;
    }

    public static void SetPromotionReferrer(String Referrer)
    {
        m_referrer = Referrer;
    }

    public static String GetPromotionReferrer()
    {
        return m_referrer;
    }

    /**
     * True whenever an account name is stored, whatever the current login state. isBinded below
     * checks the state instead.
     */
    public boolean IsBindingAccount() {
        return (GetUserName().length() > 0);
    }

    public static int isBinded() {
        return (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN ? 1 : 0);
    }

    /**
     * Browser login when the login type is 1. Otherwise it opens the startup fragment, or in
     * activity mode the startup activity with LOGIN_REQUEST_CODE.
     */
    static void toStartupView() {
        if (GetLoginType() == 1) {
            BrowserLogin();
        } else {
            if (m_bIsFragment) {
                XlStartupFragment.instanceView(m_Activity, "");
            } else {
                Intent intent = new Intent(m_Activity.getApplicationContext(), XlStartupActivity.class);
                m_Activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
            }
        }
    }

    /**
     * In activity mode it reuses LOGIN_REQUEST_CODE, so onActivityResult clears the login flag
     * when the link activity returns.
     */
    static void toLinkView() {
        if (m_bIsFragment) {
            XlLinkFragment.instanceView(m_Activity, "");
        } else {
            Intent intent = new Intent(m_Activity.getApplicationContext(), XlLinkActivity.class);
            m_Activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        }
    }

    static void toLoginedView() {
        if (m_bIsFragment) {
            XlLoginedFragment.instanceView(m_Activity, "");
        } else {
            Intent intent = new Intent(m_Activity.getApplicationContext(), XlLoginedActivity.class);
            m_Activity.startActivityForResult(intent, LOGINED_REQUEST_CODE);
        }
    }

    /**
     * Asks the API for its runtime settings with channel, platform and encoded device id. Each
     * setting is applied only when its key is present in the reply. A parse error stops at that
     * key, and the settings applied before it stay.
     */
    public static void initSDKUrl() {
        if (m_Activity == null)
            return;
        Map<String, String> args = new HashMap<>();

        args.put("appchannel", m_kChannel);
        args.put("platform", m_kPlatform);
        try {
            String deviceid = URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8");
            args.put("deviceid", deviceid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri uri = MakeURL_V2(METHOD_V2_INIT, m_kAppid, args);
        if (uri == null)
            return;

        Log.i(TAG, "initSDKUrl: " + uri);

        XlWebDataAsynTask asyTask = new XlWebDataAsynTask(m_Activity, false);
        asyTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "initSDKUrl Result: " + result);
                // An empty or null reply changes nothing, so the resource defaults stay in force.
                if (result == null || result.length() == 0)
                    return;

                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(result);
                    if (resultJson.has("loginurl")) {
                        String apiUrl = resultJson.getString("loginurl");
                        // Goes through m_Inst, which the constructor set before calling here. An
                        // empty loginurl is ignored by SetAPIUrl.
                        m_Inst.SetAPIUrl(apiUrl);
                    }
                    if (resultJson.has("xlogurl")) {
                        String logUrl = resultJson.getString("xlogurl");
                        XlHttpLog.SetLogUrl(logUrl);
                    }
                    if (resultJson.has("logintype")) {
                        int nType = resultJson.getInt("logintype");
                        XlAccountAPI.SetLoginType(nType);
                    }
                    if (resultJson.has("gwb")) {
                        String walleturl = resultJson.getString("gwb");
                        XlBlockChain.getInstance(m_Activity).SetWalletUrl(walleturl);
                    }
                    if (resultJson.has("twitterlogintype")) {
                        m_nTwitterLoginType = resultJson.getInt("twitterlogintype");
                    }
                    if (resultJson.has("login_button")) {
                        JSONObject loginbutton = resultJson.getJSONObject("login_button");

                        // Each present key becomes 1 for true or 2 for false. A key that is not a
                        // boolean throws and leaves that flag and the later ones unchanged.
                        if (loginbutton.has("quickly"))
                            m_quickly = loginbutton.getBoolean("quickly") ? 1 : 2;
                        if (loginbutton.has("xplus"))
                            m_xplus = loginbutton.getBoolean("xplus") ? 1 : 2;
                        if (loginbutton.has("google"))
                            m_google = loginbutton.getBoolean("google") ? 1 : 2;
                        if (loginbutton.has("apple"))
                            m_apple = loginbutton.getBoolean("apple") ? 1 : 2;
                        if (loginbutton.has("facebook"))
                            m_facebook = loginbutton.getBoolean("facebook") ? 1 : 2;
                        if (loginbutton.has("twitter"))
                            m_twitter = loginbutton.getBoolean("twitter") ? 1 : 2;
                        if (loginbutton.has("line"))
                            m_line = loginbutton.getBoolean("line") ? 1 : 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        asyTask.execute(uri.toString());
    }

    /**
     * Clears the login flag first, because this flow leaves the app. The scheme argument is the
     * package name. The reply comes back as a logincallback deep link, which ParsingDeepLink
     * passes to WebLoginCB.
     */
    public static void BrowserLogin() {
        if (m_Activity == null)
            return;
        setIsLogin(false);
        Map<String, String> args = new HashMap<>();

        args.put("appchannel", m_kChannel);
        args.put("platform", m_kPlatform);
        try {
            String deviceid = URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8");
            args.put("deviceid", deviceid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        args.put("scheme", m_Activity.getPackageName());
        Uri uri = MakeURL_V2(METHOD_V2_LOGIN, m_kAppid, args);
        if (uri == null) {
            Log.i(TAG, "BrowserLogin makeURL null");
            return;
        } else {
            OpenBrowser(uri);
        }
    }

    /**
     * Needs an activity and an app id. It refuses to run while a login view is already open. The
     * flag set here is cleared by onActivityResult for login codes, by the error dialog, by
     * ClearAccountData and by BrowserLogin.
     */
    public static void Login() {
        if (m_Activity == null) {
            Log.i(TAG, "m_Activity is null");
            return;
        }

        if (XlAccountAPI.m_kAppid.isEmpty()) {
            Log.i(TAG, "AppID is empty");
            return;
        }

        if (m_bIsOnLogin) {
            Log.i(TAG, "login view is show!");
            return;
        }
        setIsLogin(true);
        // Both stored-credential states open the logined view. Only UNLOGIN goes to the startup or
        // browser flow.
        if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN)
            toLoginedView();
        else if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN)
            toLoginedView();
        else
            toStartupView();

        XlHttpLog.OnEventLog(4, null);
    }

    /**
     * Records the mode, then picks a path. Link mode works only for a fast-login account. With no
     * stored account, mode 0 opens Login and mode 1 logs the try events and creates a quick
     * account. With any stored account, it signs in silently through AutoLogin().
     */
    public void AutoLogin(int nAutoLoginMode) {
        SetAutoLoginMode(nAutoLoginMode);

        if (nAutoLoginMode == AUTOLOGIN_MODE_LINK) {
            if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN)
                toLinkView();
            else
                Log.i(TAG, "AutoLogin mode = 2, but no fastlogin account.");
            // Link mode always stops here, whether or not the link view opened.
            return;
        }

        if (GetLoginStatus() == LOGIN_STATUS_UNLOGIN) {
            if (nAutoLoginMode == AUTOLOGIN_MODE_DEFAULT)
                Login();
            else if (nAutoLoginMode == AUTOLOGIN_MODE_FASTCREATE) {
                //== EVENT LOG
                XlHttpLog.XlEvent_AccountMakeTry("fast");
                AppsFlyer.AppsFlyerEventAccountMakeTry("fast");
                JFBAppEvent.FBEventAccountMakeTry("fast");
                Firebase.EventAccountMakeTry("fast");
                XlStartupImp startupImp = new XlStartupImp();
                startupImp.FastinAccount(m_Activity);
            }
        } else {
            AutoLogin();
        }
    }

    /**
     * Sends account_login with either the account name (as mid) or the user id (as id), together
     * with the stored password. With no stored account it falls back to Login. It returns silently
     * while a login is already in progress.
     */
    public void AutoLogin() {
        HashMap<String, String> args;
        if (m_bIsOnLogin)
            return;

        if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN) {
            args = new HashMap<String, String>();
            MakeArg(args, METHOD_ARGUMENT_KEY_ACCOUNT, GetUserName());
        } else if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN) {
            args = new HashMap<String, String>();
            MakeArg(args, METHOD_ARGUMENT_KEY_ID, GetUserID());
        } else {
            Login();
            return;
        }
        // The flag is set only once a request will really be sent, so the Login fallback above can
        // set it itself.
        setIsLogin(true);

        // The password goes into the query without encoding, as with every MakeArg value.
        MakeArg(args, METHOD_ARGUMENT_KEY_PASSWORD, GetUserPassword());
        String kUrl = MakeURL(METHOD_LOGIN, args);

        //== EVENT LOG
        Firebase.performanceTraceStart(kMethod[METHOD_LOGIN], null);
        XlWebDataAsynTask asyTask = new XlWebDataAsynTask(m_Activity);
        asyTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                //== EVENT LOG
                Firebase.performanceTraceStop(kMethod[METHOD_LOGIN]);
                // the result carries the login token
                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result: " + result);

                int nRet = LOGIN_FAIL;
                JSONObject resultJson = null;
                String kStatus = "-1";

                // A reply counts as success only when its status is "1". An empty or unparsable
                // reply keeps kStatus "-1", which the error dialog shows with its default message.
                if (!(result == null || result.length() == 0)) {
                    try {
                        resultJson = new JSONObject(result);
                        kStatus = resultJson.getString("status");
                        if (kStatus.equals("1")) {
                            String kData = resultJson.getString("data");
                            JSONObject jsonData = new JSONObject(kData);

                            // Values are saved one by one. If a later key such as iap_list is
                            // missing, the values saved before it stay stored even though the
                            // login is reported as failed.
                            SaveUserID(jsonData.getString("id"));
                            SaveUserName(jsonData.getString("account_name"));
                            SetToken(jsonData.getString("token"));
                            SetShowAgeList(jsonData.getString("age_list"));
                            SetDefaultServer(jsonData.getString("default_server"));
                            SetRetvarJSON(jsonData.getString("retvar"));
                            setIAPStoreList(jsonData.getJSONArray("iap_list"));
                            // succeeded only once the whole reply was read
                            nRet = LOGIN_SUCCEEDED;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (nRet == LOGIN_SUCCEEDED) {
                    if (m_Inst != null) {
                        m_Inst.notifyOnLoginProcessListener(nRet);
                    }
                } else {
                    // In account mode, status -11031 does not show a dialog. The flag is cleared
                    // and Login runs again, and because the state is still ACCOUNTLOGIN it opens
                    // the logined view.
                    if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN && kStatus.equals("-11031")) {
                        Log.i(TAG, "Auto Login Change Password Exception! re-login.");
                        setIsLogin(false);
                        Login();
                    } else {
                        showAPIConnectionErrDialog(m_Activity, kStatus, resultJson);
                    }
                }
            }
        });

        asyTask.execute(kUrl);
    }

    /**
     * Does nothing before a login. Otherwise it shows a confirmation dialog. Only the OK button
     * calls ClearAccountData, and Cancel leaves everything unchanged.
     */
    public static void Logout() {
        if (m_Activity == null)
            return;

        if (GetLoginStatus() == LOGIN_STATUS_UNLOGIN) {
            Log.i(TAG, "Call Logout, but NOT login yet.");
            return;
        }

        String kLogOkText = "";
        String kLogCancelText = "";


        // Button labels come from string resources. "OK" and "Cancel" are used when the resource
        // is missing.
        String ok = "x_ok";
        int nLogOkStringID = XlUtil.GetResourceIdByName(m_Activity, "string", ok);

        if (nLogOkStringID != 0) {
            kLogOkText = m_Activity.getResources().getString(nLogOkStringID);
        } else {
            kLogOkText = "OK";
        }

        String cancel = "x_cancel";
        int nLogCancelStringID = XlUtil.GetResourceIdByName(m_Activity, "string", cancel);

        if (nLogCancelStringID != 0) {
            kLogCancelText = m_Activity.getResources().getString(nLogCancelStringID);
        } else {
            kLogCancelText = "Cancel";
        }

        // Account and fast-login modes differ only in the message resource shown in the dialog.
        if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN) {
            String logout = "x_logout_confirm";
            int nLogoutStringID = XlUtil.GetResourceIdByName(m_Activity, "string", logout);
            String kLogoutText = m_Activity.getResources().getString(nLogoutStringID);

            XlUtil.GetDialog(m_Activity, "", kLogoutText)
                    .setPositiveButton(kLogOkText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            XlAccountAPI.ClearAccountData();
                        }
                    })
                    .setNegativeButton(kLogCancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN) {
            String logout = "x_logout_id_note";
            int nLogoutStringID = XlUtil.GetResourceIdByName(m_Activity, "string", logout);
            String kLogoutText = m_Activity.getResources().getString(nLogoutStringID);

            XlUtil.GetDialog(m_Activity, "", kLogoutText)
                    .setPositiveButton(kLogOkText, new DialogInterface.OnClickListener() {
                        @Override

                        public void onClick(DialogInterface dialog, int which) {
                            XlAccountAPI.ClearAccountData();
                        }
                    })
                    .setNegativeButton(kLogCancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            Log.i(TAG, "Call Logout, but NOT login yet.");
        }
    }

    /**
     * Shorthand overloads with no reply data and no closing of the current view.
     */
    public static void showAPIConnectionErrDialog(Activity _kParentAc, String _kErrMsgID) {
        showAPIConnectionErrDialog(_kParentAc, _kErrMsgID, null, false);
    }

    public static void showAPIConnectionErrDialog(Activity _kParentAc, String _kErrMsgID, JSONObject _kData) {
        showAPIConnectionErrDialog(_kParentAc, _kErrMsgID, _kData, false);
    }

    /**
     * Shows "(code) message" for an API status. It does nothing without an activity, and no dialog
     * appears once the activity is finishing. The OK button can clear the flag, log out and open
     * login again, open a URL, or open the rebuy screen, depending on the code.
     */
    public static void showAPIConnectionErrDialog(Activity _kParentAc, String _kErrMsgID, JSONObject _kData, boolean _bFinishView) {
        if (_kParentAc == null)
            return;

        String kSpecialErrMsg = "";
        String kSpecialErrUrl = "";

        // Some codes carry extra data in the reply. A null _kData or a missing key throws here;
        // the exception is caught, so the special message and URL stay "".
        try {
            if (_kErrMsgID.equals("-10901")) {
                kSpecialErrMsg = _kData.getString("errmsg");
            } else if (_kErrMsgID.equals("-10902")) {
                kSpecialErrMsg = _kData.getString("errmsg");
                kSpecialErrUrl = _kData.getString("openurl");
            } else if (_kErrMsgID.equals("-11036")){
                // For -11036 the reply's nested data still updates the stored user id and product
                // list before the dialog opens.
                JSONObject jsonData = new JSONObject(_kData.getString("data"));
                SaveUserID(jsonData.getString("id"));
                XlAccountAPI.setIAPStoreList(jsonData.getJSONArray("iap_list"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Maps the code to a message resource. "-11035" gives x_rescode_err_11035, and any code
        // not listed, such as "-1", gives x_rescode_err_1.
        String kErrResName = "x_rescode_err_1";
        switch (_kErrMsgID) {
            case "-10001":
                kErrResName = "x_rescode_err_10001";
                break;
            case "-10901":
                kErrResName = "x_rescode_err_10901";
                break;
            case "-10902":
                kErrResName = "x_rescode_err_10902";
                break;
            case "-10999":
                kErrResName = "x_rescode_err_10999";
                break;
            case "-11001":
                kErrResName = "x_rescode_err_11001";
                break;
            case "-11002":
                kErrResName = "x_rescode_err_11002";
                break;
            case "-11011":
                kErrResName = "x_rescode_err_11011";
                break;
            case "-11012":
                kErrResName = "x_rescode_err_11012";
                break;
            case "-11013":
                kErrResName = "x_rescode_err_11013";
                break;
            case "-11021":
                kErrResName = "x_rescode_err_11021";
                break;
            case "-11022":
                kErrResName = "x_rescode_err_11022";
                break;
            case "-11023":
                kErrResName = "x_rescode_err_11023";
                break;
            case "-11024":
                kErrResName = "x_rescode_err_11024";
                break;
            case "-11031":
                kErrResName = "x_rescode_err_11031";
                break;
            case "-11032":
                kErrResName = "x_rescode_err_11032";
                break;
            case "-11033":
                kErrResName = "x_rescode_err_11033";
                break;
            case "-11034":
                kErrResName = "x_rescode_err_11034";
                break;
            case "-11035":
                kErrResName = "x_rescode_err_11035";
                break;
            case "-11036":
                kErrResName = "x_rescode_err_11036";
                break;
            case "-11061":
                kErrResName = "x_rescode_err_11061";
                break;
            case "-11062":
                kErrResName = "x_rescode_err_11062";
                break;
            case "-11071":
                kErrResName = "x_rescode_err_11071";
                break;
            case "-11072":
                kErrResName = "x_rescode_err_11072";
                break;
            case "-11073":
                kErrResName = "x_rescode_err_11073";
                break;
            case "-11074":
                kErrResName = "x_rescode_err_11074";
                break;
            case "-11075":
                kErrResName = "x_rescode_err_11075";
                break;
            case "-11076":
                kErrResName = "x_rescode_err_11076";
                break;
            case "-11077":
                kErrResName = "x_rescode_err_11077";
                break;
            case "-11078":
                kErrResName = "x_rescode_err_11078";
                break;
            case "-11079":
                kErrResName = "x_rescode_err_11079";
                break;
        }

        // For -10901 and -10902 the server's errmsg replaces the resource text. If errmsg was
        // missing, the dialog shows only the code.
        String kErrMsg = _kParentAc.getResources().getString(XlUtil.GetResourceIdByName(_kParentAc, "string", kErrResName));
        if (_kErrMsgID.equals("-10901") || _kErrMsgID.equals("-10902")) {
            kErrMsg = kSpecialErrMsg;
        }

        final String kFinalSpecialErrUrl = kSpecialErrUrl;
        if (!_kParentAc.isFinishing()) {
            XlUtil.GetDialog(_kParentAc, "", "(" + _kErrMsgID + ") " + kErrMsg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs when OK is pressed. Every branch except -11035 ends by clearing
                            // the login flag after the switch.
                            switch (_kErrMsgID) {
                                case "-10902":
                                    if(!kFinalSpecialErrUrl.isEmpty()){
                                        XlUtil.openURL(_kParentAc, Uri.parse(kFinalSpecialErrUrl));
                                    }
                                    break;
                                case "-11035":
                                    // Logout only opens its own confirmation dialog. Stored data
                                    // is cleared only if the user also confirms that second
                                    // dialog.
                                    Logout();
                                    // With _bFinishView set, the current login screen closes. In
                                    // fragment mode the tagged fragment is removed; in activity
                                    // mode the activity finishes.
                                    if (_bFinishView) {
                                        if (m_bIsFragment) {
                                            FragmentManager manager = _kParentAc.getFragmentManager();
                                            Fragment fragment = manager.findFragmentByTag(m_kNowFragmentTAG);
                                            if (fragment != null) {
                                                Log.i(TAG, "remove fragment: " + fragment.getTag());
                                                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                                                // removed now, so Login below can show its view again
                                                manager.executePendingTransactions();
                                            }
                                        } else {
                                            _kParentAc.finish();
                                        }
                                    }
                                    // Login's in-progress flag must outlive this click
                                    setIsLogin(false);
                                    Login();
                                    // Returns so the setIsLogin(false) after the switch does not
                                    // run after Login has set the flag again.
                                    return;
                                case "-11036":
                                    // Opens the rebuy screen. The id and product list from the
                                    // reply were already saved above.
                                    Intent intent = new Intent(m_Activity.getApplicationContext(), XlReBuy.class);
                                    m_Activity.startActivity(intent);
                                    break;
                            }
                            setIsLogin(false);
                        }
                    })
                    .show();
        }
    }

    public void OnWebPayStart(String kUrl) {
        XlAccountAPI.OpenWebView(kUrl);
    }

    /**
     * Sends pay_success with the user id and the current web-pay order key. The reply is only
     * logged.
     */
    public void OnWebPayFinish() {
        if (m_Activity == null)
            return;
        HashMap<String, String> args = new HashMap<String, String>();
        MakeArg(args, METHOD_ARGUMENT_KEY_ID, GetUserID());

        MakeArg(args, METHOD_ARGUMENT_KEY_ORDERKEY, XlWebPayData.getInst().m_xlOrderKey);
        String kUrl = MakeURL(METHOD_PAY_SUCCESS, args);
        Log.i(TAG, kUrl);

        XlWebDataAsynTask asyTask = new XlWebDataAsynTask(m_Activity);
        asyTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "OnWebPayFinish Result: " + result);
            }
        });

        asyTask.execute(kUrl);
    }

    /**
     * Sends pay_unfinish for the user and world. The reply, whatever it holds, goes to
     * XlWebPayData and then to the webpay_success event.
     */
    public void OnWebPayRetry() {
        if (m_Activity == null)
            return;
        HashMap<String, String> args = new HashMap<String, String>();
        MakeArg(args, METHOD_ARGUMENT_ACCOUNTID, GetUserID());
        MakeArg(args, METHOD_ARGUMENT_SERVERID, GetWorldid());
        String kUrl = MakeURL(METHOD_PAY_UNFINISH, args);
        Log.i(TAG, kUrl);

        XlWebDataAsynTask asyTask = new XlWebDataAsynTask(m_Activity);
        asyTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "OnWebPayRetry Result: " + result);
                XlWebPayData.getInst().getReceiptData(result);
                notifyOnEventListener(EVENTCALL_WEBPAY_SUCCESS, result);
            }
        });

        asyTask.execute(kUrl);
    }

    /**
     * POSTs a signed pay_check body to kBaseURL. The order id, order key, payload and receipt are
     * appended after the signed content without encoding, so the hashkey does not cover them.
     */
    public void OnWebPayVerify() {
        if (m_Activity == null)
            return;
        String kUrl = XlAccountAPI.kBaseURL;
        Log.i(TAG, "OnWebPayVerify url: " + kUrl);
        Map<String, String> postArgs = new HashMap<>();

        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_PAYMENT, XlWebPayData.getInst().m_xlPayment);
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_ID, XlAccountAPI.GetUserID());
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_CHARACTERID, XlAccountAPI.GetCharid());
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_SERVERID, XlAccountAPI.GetWorldid());
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_LEVEL, XlAccountAPI.GetCharLevel());
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_AUTHTIME, XlUtil.getTimeStamp());
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_PRODUCTID, XlWebPayData.getInst().m_xlProductId);

        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_PACKNAME, m_Activity.getPackageName());

        String postContent = MakeURLContent(METHOD_PAY_CHECK, postArgs);
        postContent += "&orderId=" + XlWebPayData.getInst().m_xlOrderId;
        postContent += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        postContent += "&payload=" + XlWebPayData.getInst().m_xlPayload;
        postContent += "&receipt-data=" + XlWebPayData.getInst().m_xlReceipt;
        Log.i(TAG, "OnWebPayVerify postContent: " + postContent);

        XlWebDataAsynTask asyncTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, true);
        asyncTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "OnWebPayVerify Result: " + result);
                notifyOnEventListener(EVENTCALL_WEBPAY_CHECK_RECEIPT, result);
            }
        });

        asyncTask.execute(kUrl, postContent);
    }

    /**
     * Reads productId, purchaseToken and orderId from the receipt JSON and POSTs a signed
     * pay_check with mode=1. The raw signature is sent as payload. The reply goes unchanged to the
     * iap_pay_check_result event.
     */
    public void OnIAPPayCheck(String _kReceipt, String _kSignature) {
        if (m_Activity == null)
            return;
        String kUrl = XlAccountAPI.kBaseURL;
        Log.i(TAG, "OnIAPPayCheck url: " + kUrl);
        
        String kProductId = "";
        String kOrderId = "";
        String kPurchaseToken = "";
        // Text before the first '{' is dropped, so "x{...}" becomes "{...}". An empty receipt
        // skips parsing and sends empty product, token and order values.
        if(_kReceipt.length() != 0)
        {
            int nFrom = _kReceipt.indexOf('{');
            _kReceipt = _kReceipt.substring(nFrom);
            
            try {
                JSONObject json = new JSONObject(_kReceipt);
                kProductId = json.getString("productId");
                kPurchaseToken = json.getString("purchaseToken");
                kOrderId = json.getString("orderId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        Map<String, String> postArgs = new HashMap<>();

        // The payment argument is fixed to "google" here, while OnWebPayVerify takes it from
        // XlWebPayData.
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_PAYMENT, "google");
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_ID, XlAccountAPI.GetUserID());
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_CHARACTERID, XlAccountAPI.GetCharid());
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_SERVERID, XlAccountAPI.GetWorldid());
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_LEVEL, XlAccountAPI.GetCharLevel());
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_AUTHTIME, XlUtil.getTimeStamp());
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_PRODUCTID, kProductId);
        MakeArg(postArgs, XlAccountAPI.METHOD_ARGUMENT_KEY_PACKNAME, m_Activity.getPackageName());

        String postContent = MakeURLContent(METHOD_PAY_CHECK, postArgs);
        postContent += "&purchaseToken=" + kPurchaseToken;
        postContent += "&orderId=" + kOrderId;
        postContent += "&order_key="+XlWebPayData.getInst().m_xlOrderKey;
        postContent += "&payload="+_kSignature;
        postContent += "&mode=1";
        postContent += "&receipt="+_kReceipt;
        Log.i(TAG, "OnIAPPayCheck postContent: " + postContent);

        XlWebDataAsynTask asyncTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, true);
        asyncTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "OnIAPPayCheck Result: " + result);
                notifyOnEventListener(EVENTCALL_IAP_PAY_CHECK_RESULT, result);
            }
        });

        asyncTask.execute(kUrl, postContent);
    }

    public void OpenDeposit(String kUrl) {
        if (m_Activity == null)
            return;
        Intent intent = new Intent(m_Activity.getApplicationContext(), XlDepositActivity.class);
        intent.putExtra("weburl", kUrl);
        m_Activity.startActivityForResult(intent, DEPOSIT_REQUEST_CODE);
    }

    public static void OpenWebView(String kUrl) {
        OpenWebView(kUrl, XlWebViewImp.EUITYPE.NONE);
    }

    /**
     * This overload always opens the web view as a fragment, whatever m_bIsFragment says, and
     * passes finishSelf on.
     */
    public static void OpenWebView(String kUrl, XlWebViewImp.EUITYPE eUIType, boolean finishSelf) {
        if (m_Activity == null)
            return;

        XlWebViewFragment.instanceView(m_Activity, kUrl, eUIType, finishSelf);
    }

    public static void OpenWebView(String kUrl, XlWebViewImp.EUITYPE eUIType) {
        if (m_Activity == null)
            return;

        if (m_bIsFragment) {
            XlWebViewFragment.instanceView(m_Activity, kUrl, eUIType);
        } else {
            Intent intent = new Intent(m_Activity.getApplicationContext(), XlWebViewActivity.class);
            intent.putExtra("weburl", kUrl);
            intent.putExtra("ui_type", eUIType);
            m_Activity.startActivityForResult(intent, XlAccountAPI.WEBVIEW_REQUEST_CODE);
        }
    }

    public static void OpenBrowser(String _kUrl) {
        XlAccountAPI.OpenBrowser(Uri.parse(_kUrl));
    }

    /**
     * Tries a Custom Tab bound to the package chosen by XlUtil. Any exception, for example when no
     * suitable browser is installed, falls back to a plain ACTION_VIEW intent. The uri is logged
     * before the activity check, so a null uri throws at the log call.
     */
    public static void OpenBrowser(Uri uri) {
        Log.i(TAG, "OpenBrowser: " + uri.toString());
        if (m_Activity == null)
            return;

        try {
            String packageName = XlUtil.getPackageNameToUse(m_Activity);

            CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
            intent.intent.setPackage(packageName);
            intent.intent.setData(uri);
            m_Activity.startActivityForResult(intent.intent, BROWSERVIEW_REQUEST_CODE);
            Log.i(TAG, "CustomTabsIntent: " + packageName);
        } catch (Exception e) {
            Log.i(TAG, "CustomTabsIntent fail. Open System browser.");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            m_Activity.startActivity(intent);
        }
    }
    
    /**
     * Fetches the fold entries for _kGroup, builds the first-view arguments, and drops skipped
     * entries from the front. If any are left, it shows the first view; otherwise it reports
     * firstview_finish at once with close command 0. The host always gets either the first view or
     * a finish event.
     */
    public void OpenFirstViewActivity(final String _kGroup) {
        if (m_Activity == null)
            return;
        Log.i(TAG, "OpenFirstViewActivity called! " + _kGroup);
        String kReqUrl = MakeURL(METHOD_FOLD, null);
        //== EVENT LOG
        Map<String, String> map = new HashMap();
        map.put("group", _kGroup);
        Firebase.performanceTraceStart(kMethod[METHOD_FOLD], map);
        XlWebDataAsynTask firstTask = new XlWebDataAsynTask(m_Activity, false);
        firstTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                //== EVENT LOG
                Firebase.performanceTraceStop(kMethod[METHOD_FOLD]);
                boolean bOpenXlFirstView = false;
                JSONArray jsonArray = null;
                int nCloseCmd = 0;
                int requestCode = 0;
                Log.i(TAG, "method fold result: " + result);
                List<XlFirstViewAPI.SJsonArgs> JsonArgsList = new ArrayList<>();
                // Replies of two characters or fewer, such as "{}" or "[]", and the literal "null"
                // count as having no data.
                if (result != null && result.length() > 2 && !result.contentEquals("null"))
                {
                    try
                    {
                        JSONObject jData = new JSONObject(result);
                        jsonArray = jData.getJSONArray(_kGroup);

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Empty objects are skipped. Numeric fields arrive as strings and are
                            // parsed. A missing or non-numeric field ends the loop, and the
                            // entries added before it are kept.
                            if (jsonObject.length() > 0)
                            {
                                XlFirstViewAPI.SJsonArgs args = new XlFirstViewAPI.SJsonArgs();
                                args.kGroup = _kGroup;
                                args.nId = Integer.parseInt(jsonObject.getString("idx"));
                                args.kUrl = jsonObject.getString("url");

                                // Platform, channel, account id and device id are appended with
                                // "&", so each server URL needs to carry a query already.
                                args.kUrl += "&platform=" + XlAccountAPI.m_kPlatform;
                                args.kUrl += "&channel=" + XlAccountAPI.m_kChannel;
                                args.kUrl += "&account_id=" + GetUserID();
                                try {
                                    args.kUrl += "&deviceid=" + URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8");
                                } catch (Exception e) {
                                    Log.e(TAG, "getDeviceID urlencoder exception: "+e.getLocalizedMessage());
                                    e.printStackTrace();
                                }

                                args.nClose = Integer.parseInt(jsonObject.getString("close"));
                                args.nSkip = Integer.parseInt(jsonObject.getString("skip"));
                                args.nNav_pos = Integer.parseInt(jsonObject.getString("nav_pos"));
                                args.nNav_style = Integer.parseInt(jsonObject.getString("nav_style"));
                                args.nReOpen = Integer.parseInt(jsonObject.getString("reopen"));
                                JsonArgsList.add(args);
                            }
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "No Fold data: " + _kGroup);
                    }

                    // Only skipped entries at the front are removed. [A skipped, B, C skipped]
                    // becomes [B, C], and C stays for the first view to handle.
                    while (JsonArgsList.size() > 0) {
                        XlFirstViewAPI.SJsonArgs args = JsonArgsList.get(0);
                        if (XlFirstViewAPI.OnCheckSkiped(m_Activity, args.kGroup, args.nId)) {
                            Log.i(TAG,"skiped: "+args.kGroup+" "+args.nId);
                            JsonArgsList.remove(args);
                        } else {
                            break;
                        }
                    }
                    Log.i(TAG, "JsonArgsList size: " + JsonArgsList.size());
                    if (JsonArgsList.size() > 0) {
                        bOpenXlFirstView = true;
                    }
                }
                
                if(bOpenXlFirstView)
                {
                    // Only default, patched and logined get their own request code. Any other
                    // group keeps 0, which matters only when the first view runs as an activity.
                    if (_kGroup.contentEquals("default"))
                        requestCode = FIRSTVIEW_REQUEST_CODE;
                    else if (_kGroup.contentEquals("patched"))
                        requestCode = FIRSTVIEW_PATCHED_REQUEST_CODE;
                    else if (_kGroup.contentEquals("logined"))
                        requestCode = FIRSTVIEW_LOGINED_REQUEST_CODE;
    
                    if (m_bIsFragment) {
                        // The entries are appended to whatever XlFirstViewAPI already holds, not
                        // swapped in for it.
                        XlFirstViewAPI.m_JsonArgsList.addAll(JsonArgsList);
                        XlFirstViewAPI.Init(m_Activity);
                        XlFirstViewAPI.showFirstView(m_ParentView);
                    } else {
                        XlFirstViewAPI.m_JsonArgsList.addAll(JsonArgsList);
                        Intent intent = new Intent(m_Activity.getApplicationContext(), XlFirstViewActivity.class);
                        m_Activity.startActivityForResult(intent, requestCode);
                    }

                    Log.i(TAG, "Start XlFirstView! JsonArgsList size: " + JsonArgsList.size());
                }else{
                    if (m_Inst != null) {
                        Log.i(TAG, "JsonArgsList size: " + JsonArgsList.size());
                        m_Inst.notifyOnEventListener(EVENTCALL_FIRSTVIEW_FINISH, _kGroup, nCloseCmd);
                    }
                }
                
            }
        });

        firstTask.execute(kReqUrl);
    }

    /**
     * In fragment mode the result first goes to any live startup and link fragments. Then the
     * request code decides what happens here. Codes not listed here are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult! requestCode:" + requestCode + " resultCode:" + resultCode);
        if (m_bIsFragment) {
            if (XlStartupFragment.getInstance() != null)
                XlStartupFragment.getInstance().onActivityResult(requestCode, resultCode, data);
            if (XlLinkFragment.getInstance() != null)
                XlLinkFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
            case LOGINED_REQUEST_CODE:
                setIsLogin(false);
                break;
            case FIRSTVIEW_REQUEST_CODE:
            case FIRSTVIEW_PATCHED_REQUEST_CODE:
            case FIRSTVIEW_LOGINED_REQUEST_CODE:
                // A first-view result with no data intent produces no firstview_finish event. A
                // missing group becomes "" and a missing close command becomes 0.
                if (data != null) {
                    String kGroup = data.getStringExtra("group");
                    if (kGroup == null)
                        kGroup = "";
                    int nCloseCmd = data.getIntExtra("closecmd", 0);
                    if (m_Inst != null) {
                        m_Inst.notifyOnEventListener(EVENTCALL_FIRSTVIEW_FINISH, kGroup, nCloseCmd);
                    }
                }
                break;
            case SOCIALSHARE_REQUEST_CODE:
                if (m_Inst != null) {
                    m_Inst.notifyOnEventListener(EVENTCALL_SOCIAL_SHARE, "");
                }
                break;
            case PHOTO_GET_PATH_REQUEST_CODE:
                if (XlPhoto.getInstance(m_Activity) != null) {
                    XlPhoto.getInstance(m_Activity).onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empties the whole preferences file with commit, so the getters return "" as soon as this
     * returns. It then sets UNLOGIN, signs out of the social and help handlers, and sends
     * logout_finish. The token and character fields in memory are left unchanged.
     */
    static void ClearAccountData() {
        if (m_Activity == null)
            return;
        setIsLogin(false);
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = usData.edit();

        editor.clear();
        editor.commit();

        SetLoginStatus(LOGIN_STATUS_UNLOGIN);

        // google登出
        GooglePlusHandler.getInstance(m_Activity).googleSignOut();
        // facebook登出
        FacebookHandler.getInstance(m_Activity).LogOut();
        //twitter
        TwitterSDK.getInstance(m_Activity).Logout();
        //aihelp
        AIHelp.LogOut();

        XlAccountAPI.m_Inst.notifyOnEventListener(EVENTCALL_LOGOUT_FINISH);
    }

    /**
     * apply writes to disk in the background, but later GetUserID calls see the new value at once.
     * The other Save methods below work the same way.
     */
    public static void SaveUserID(String kUserID) {
        if (m_Activity == null)
            return;
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = usData.edit();
        editor.putString(USER_ID_KEY, kUserID);
        editor.apply();
    }

    public static void SaveUserName(String kUserName) {
        if (m_Activity == null)
            return;
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = usData.edit();
        editor.putString(USER_ACCOUNT_KEY, kUserName);
        editor.apply();
    }

    public static void SaveUserPassword(String kUserPassword) {
        if (m_Activity == null)
            return;
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = usData.edit();
        editor.putString(USER_PASSWORD_KEY, kUserPassword);
        editor.apply();
    }

    public static void SaveUserOpenApp() {
        if (m_Activity == null)
            return;
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = usData.edit();
        editor.putInt(USER_OPEN_APP, 1);
        editor.apply();
    }

    /**
     * Returns 1 once SaveUserOpenApp has run, and 0 before that, after ClearAccountData, or with
     * no activity.
     */
    public static int GetUserOpenApp() {
        if (m_Activity == null)
            return 0;
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return usData.getInt(USER_OPEN_APP, 0);
    }

    /**
     * Reads preferences on every call. It returns "" when nothing is stored or no activity is set,
     * and InitLoginStatus and the request builders treat "" as no account.
     */
    static public String GetUserID() {
        if (m_Activity == null)
            return "";
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return usData.getString(USER_ID_KEY, "");
    }

    static public String GetUserName() {
        if (m_Activity == null)
            return "";
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return usData.getString(USER_ACCOUNT_KEY, "");
    }

    static public String GetUserPassword() {
        if (m_Activity == null)
            return "";
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return usData.getString(USER_PASSWORD_KEY, "");
    }

    public static void SaveADID(String _kADID) {
        if (m_Activity == null)
            return;
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = usData.edit();
        editor.putString(USER_ADID_KEY, _kADID);
        editor.apply();
    }

    /**
     * The default here is "0", the same value retrieveAdvertisingID stores when the id cannot be
     * read.
     */
    static public String GetADID() {
        if (m_Activity == null)
            return "0";
        SharedPreferences usData = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return usData.getString(USER_ADID_KEY, "0");
    }

    /**
     * Runs on a new single-thread executor because getAdvertisingIdInfo may not be called on the
     * main thread. Any failure leaves idInfo null, the getId call throws and is caught, and "0" is
     * saved.
     */
    public static void retrieveAdvertisingID(final Activity _ac) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(_ac);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String advertId = "0";
                try {
                    advertId = idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XlAccountAPI.SaveADID(advertId);
            }
        });

    }

    /**
     * Creates a random seven-character id on first use. It keeps that id until the process ends,
     * so every request in one run shares it.
     */
    static public String GetSessionID() {
        if (!m_kSessionID.equals(""))
            return m_kSessionID;

        m_kSessionID = XlUtil.GetRandomString(7);
        Log.i(TAG, "sessionID :" + m_kSessionID);

        return m_kSessionID;
    }

    /**
     * POSTs the text to the URL in the xltrans_url resource, together with the app, user, world
     * and character ids. The translated content is used only when status is 1. The lang_translate
     * event fires in every case, with "" on failure.
     */
    public void TranslateAPI(String strContent, String strSrc) {
        if (m_Activity == null)
            return;

        int nStringID = XlUtil.GetResourceIdByName(XlAccountAPI.m_Activity, "string", "xltrans_url");
        String strTransURL = m_Activity.getResources().getString(nStringID);

        try {
            strContent = URLEncoder.encode(strContent, "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "TranslateAPI urlencoder exception: "+e.getLocalizedMessage());
            e.printStackTrace();
        }

        String postContent = String.format("appid=%s&xluserid=%s&sid=%s&cid=%s&lang=%s&content=%s",
                GetAppid(), GetUserID(), GetWorldid(), GetCharid(), strSrc, strContent);
        Log.i(TAG, String.format("TranslateAPI: %s Content: %s", strTransURL, postContent));

        XlWebDataAsynTask asyncTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, false);
        asyncTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "result: " + result);

                String kTranslatedText = "";
                JSONObject resultJson = null;

                try {
                    resultJson = new JSONObject(result);
                    int nStatus = resultJson.getInt("status");
                    if (nStatus == 1) {
                        kTranslatedText = resultJson.getString("content");
                    }
                    Log.i(TAG, "translatedText: " + kTranslatedText);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (m_Inst != null) {
                    m_Inst.notifyOnEventListener(EVENTCALL_LANG_TRANSLATE, kTranslatedText);
                }
            }
        });

        asyncTask.execute(strTransURL, postContent);
    }

    /**
     * Sends key, encoded text and target language as a POST to the same xltrans_url resource. It
     * stops silently when xltrans_key is missing. Only the first translation is used, and
     * lang_translate fires with "" when parsing fails.
     */
    public void GoogleTranslateAPI(String strContent, String strDst) {
        if (m_Activity == null)
            return;

        int nStringID = XlUtil.GetResourceIdByName(XlAccountAPI.m_Activity, "string", "xltrans_url");
        String strTransURL = m_Activity.getResources().getString(nStringID);

        nStringID = XlUtil.GetResourceIdByName(XlAccountAPI.m_Activity, "string", "xltrans_key");
        if (nStringID == 0)
            return;
        String strTransKey = m_Activity.getResources().getString(nStringID);
        try {
            strContent = URLEncoder.encode(strContent, "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "GoogleTranslateAPI urlencoder exception: "+e.getLocalizedMessage());
            e.printStackTrace();
        }
        String postContent = String.format("key=%s&q=%s&target=%s", strTransKey, strContent, strDst);

        XlWebDataAsynTask asyncTask = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, false);
        asyncTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "result: " + result);

                String kTranslatedText = "";
                JSONObject resultJson = null;

                try {
                    resultJson = new JSONObject(result);
                    JSONObject jData = resultJson.getJSONObject("data");
                    JSONArray jTranslations = jData.getJSONArray("translations");

                    kTranslatedText = jTranslations.getJSONObject(0).getString("translatedText");
                    String kSrc = jTranslations.getJSONObject(0).getString("detectedSourceLanguage");

                    Log.i(TAG, "translatedText: " + kTranslatedText);
                    Log.i(TAG, "detectedSourceLanguage: " + kSrc);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (m_Inst != null) {
                    m_Inst.notifyOnEventListener(EVENTCALL_LANG_TRANSLATE, kTranslatedText);
                }
            }
        });

        asyncTask.execute(strTransURL, postContent);
    }

    /**
     * Uses the cached config while it is valid. Otherwise it fetches aihelp for the user, caches
     * aihelp-config, and shows help with it. A reply with a status other than 1 shows nothing. A
     * parse error resets the cache and shows help with null.
     */
    public void ShowAIHelp(){
        if (m_Activity == null)
            return;

        if(m_bAIHelpConfigUpdate == false){
            try {
                AIHelp.getInstance(m_Activity).ShowRPA(XlUtil.JObjectToMap(m_AIHelpConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        HashMap<String, String> args = new HashMap<String, String>();
        MakeArg(args, METHOD_ARGUMENT_KEY_USERID, GetUserID());
        String kUrl = MakeURL(METHOD_AIHELP, args);
        Log.i(TAG, kUrl);

        XlWebDataAsynTask asyTask = new XlWebDataAsynTask(m_Activity);
        asyTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "aihelp api result: " + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        m_AIHelpConfig = resultJson.getJSONObject("aihelp-config");
                        setAIHelpConfigUpdate(false);
                        AIHelp.getInstance(m_Activity).ShowRPA(XlUtil.JObjectToMap(m_AIHelpConfig));
                    }
                } catch (Exception e) {
                    setAIHelpConfigUpdate(true);
                    AIHelp.getInstance(m_Activity).ShowRPA(null);
                    e.printStackTrace();
                }
            }
        });

        asyTask.execute(kUrl);
    }

    /**
     * Runs only after a promotion deep link has stored an event id. The event id and referrer are
     * cleared right after the request starts, so each link produces one request. A status other
     * than 1 opens the error dialog with that status.
     */
    public void PromotionAPI() {
        if (m_Activity == null)
            return;

        if(GetPromotionEventID().isEmpty())
        {
            Log.i(TAG, "PromotionAPI: No promotion event");
            return;
        }

        HashMap<String, String> args = new HashMap<String, String>();
        MakeArg(args, METHOD_ARGUMENT_KEY_EVENTID, GetPromotionEventID());

        String referrer = "";
        try {
            referrer = URLEncoder.encode(GetPromotionReferrer(), "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "GetPromotionReferrer urlencoder exception: "+e.getLocalizedMessage());
            e.printStackTrace();
        }
        MakeArg(args, METHOD_ARGUMENT_KEY_REFERRER, referrer);
        MakeArg(args, METHOD_ARGUMENT_ACCOUNTID, GetUserID());
        MakeArg(args, METHOD_ARGUMENT_SERVERID, GetWorldid());
        MakeArg(args, METHOD_ARGUMENT_CHARACTERID, GetCharid());
        MakeArg(args, METHOD_ARGUMENT_TOKEN, GetToken());
        String kUrl = MakeURL(METHOD_PROMOTION, args);
        // the url carries the login token
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, kUrl);

        XlWebDataAsynTask asyTask = new XlWebDataAsynTask(m_Activity);
        asyTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "PromotionAPI result: " + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        Log.i(TAG, "DeeplinkPromotionResult success.");
                    } else {
                        Log.i(TAG, "DeeplinkPromotionResult failed.");
                        showAPIConnectionErrDialog(m_Activity, Integer.toString(status), resultJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        asyTask.execute(kUrl);
        SetPromotionEventID("");
        SetPromotionReferrer("");
    }

    /**
     * Passing true also drops the cached config, so the next ShowAIHelp fetches it again.
     */
    public void setAIHelpConfigUpdate(boolean _flag){
        Log.i(TAG, "setAIHelpConfigUpdate: "+_flag);
        m_bAIHelpConfigUpdate = _flag;
        if(m_bAIHelpConfigUpdate) m_AIHelpConfig = null;
    }

    /**
     * A JSON object is stored in normalized form as the game-start JSON. Any other text is taken
     * as the character level, so "35" sets the level to "35".
     */
    public void ParsingGameStartJSON(String _kInfo){
        if (_kInfo.isEmpty()) {
            Log.i(TAG, "GameStart OtherJson is empty");
            return;
        }
        Log.i(TAG, "GameStart JSON: " + _kInfo);
        try {
            JSONObject extrainfoJson = new JSONObject(_kInfo);
            Log.i(TAG, "setGameStartJson: " + extrainfoJson.toString());
            SetGameStartJson(extrainfoJson.toString());
        } catch (Exception e) {
            Log.i(TAG, "setCharLevel: " + _kInfo);
            SetCharLevel(_kInfo);
        }
    }

    /**
     * Handles only VIEW intents and picks the action from the "mode" query argument. _bNewIntent
     * is true for intents that arrive after launch; apitest links are ignored for those.
     */
    public void ParsingDeepLink(Intent _intent, boolean _bNewIntent) {
        if (_intent == null)
            return;

        String action = _intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = _intent.getData();
            m_kURLSchemeTemp = uri.toString();
            Log.i(TAG, "DeepLink uri: " + m_kURLSchemeTemp);

            Map<String, String> args = XlUtil.SplitQuery(m_Activity,uri);

            if (uri != null) {
                String mode = args.get("mode");
                Log.i(TAG, "DeepLink mode: " + mode);

                // Links whose scheme starts with this prefix are left for other code and stop
                // here.
                if(uri.getScheme().startsWith("wemix")==true)
                    return;

                // An apitest link can replace the API URL only on the launch intent and only in a
                // debuggable build.
                if ("apitest".equals(mode)) {
                    if (!_bNewIntent && isDebuggableApp()) {
                        String url = args.get("url");

                        if (url != null && !url.isEmpty()) {
                            Log.i(TAG, "replace url: " + url);
                            SetAPIUrl(url);
                        }
                    }
                } else if ("promotion".equals(mode)) {
                    String eventid = args.get("eventid");

                    if (eventid != null && !eventid.isEmpty()) {
                        Log.i(TAG, "promotion eventid: " + eventid);

                        // The referrer of the launching activity is recorded on API 22 and later.
                        // On older versions the referrer stays as it was.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                            Uri data = m_Activity.getReferrer();
                            Log.i(TAG, "referrer: " + data);
                            if (data != null) {
                                SetPromotionReferrer(data.toString());
                            }
                        }

                        SetPromotionEventID(eventid);
                    }
                }else if ("logincallback".equals(mode)) {
                    Log.i(TAG, "logincallback: " + uri.toString());
                    String data = Uri.decode(args.get("data"));
                    Log.i(TAG, "dataurl: " + data);

                    // Only the account server's own address (scheme, host and port) is fetched as a login reply.
                    if (XlUtil.IsSameOrigin(Uri.parse(kBaseURL), Uri.parse(String.valueOf(data))))
                        WebLoginCB(data);
                }
                else if ("walletconnect".equals(mode)) {
                    // The wallet and recaptcha modes decode the data argument and pass it on
                    // unchanged in their events.
                    Log.i(TAG, "walletconnect: " + uri.toString());
                    String data = Uri.decode(args.get("data"));
                    Log.i(TAG, "dataurl: " + data);

                    if (m_Inst != null)
                        m_Inst.notifyOnEventListener(EVENTCALL_WALLET_CONNECT, data);
                }
                else if ("walletransfer".equals(mode)) {
                    Log.i(TAG, "walletransfer: " + uri.toString());
                    String data = Uri.decode(args.get("data"));
                    Log.i(TAG, "dataurl: " + data);

                    if (m_Inst != null)
                        m_Inst.notifyOnEventListener(EVENTCALL_WALLET_TRANSFER, data);
                }
                else if("recaptcha".equals(mode)){
                    String kToken = Uri.decode(args.get("data"));
                    Log.i(TAG, "token: " + kToken);
                    if (m_Inst != null)
                        m_Inst.notifyOnEventListener(EVENTCALL_RECAPTCHA, kToken);
                }
            }
        }
    }

    /**
     * True when the app was built with the debuggable flag set.
     */
    private static boolean isDebuggableApp() {
        if (m_Activity == null)
            return false;
        return (m_Activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Fetches the login reply from _kData. A success is saved like AutoLogin's, with the password
     * added, and the state becomes ACCOUNTLOGIN. The register listener fires for new accounts and
     * the login listener is notified; any failure opens the error dialog with the reply status.
     */
    public void WebLoginCB(String _kData) {
        if (m_Activity == null)
            return;

        XlWebDataAsynTask startTask = new XlWebDataAsynTask(m_Activity);
        startTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String _kRtJson) {
                Firebase.performanceTraceStop("web_login");

                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result:" + _kRtJson);

                String kStatus = "-1";

                int nRet = LOGIN_FAIL;
                JSONObject resultJson = null;
                if (!(_kRtJson == null || _kRtJson.length() == 0)) {
                    try {
                        resultJson = new JSONObject(_kRtJson);
                        kStatus = resultJson.getString("status");
                        if (kStatus.equals("1")) {
                            String kData = resultJson.getString("data");
                            JSONObject jsonData = new JSONObject(kData);

                            SaveUserID(jsonData.getString("id"));
                            SaveUserName(jsonData.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(jsonData.getString("password"));
                            SetToken(jsonData.getString("token"));
                            SetShowAgeList(jsonData.getString("age_list"));
                            SetDefaultServer(jsonData.getString("default_server"));
                            SetRetvarJSON(jsonData.getString("retvar"));
                            // iap_list is optional here, unlike in AutoLogin, so a reply without
                            // it still succeeds and keeps the previous product list.
                            if (jsonData.has("iap_list"))
                                setIAPStoreList(jsonData.getJSONArray("iap_list"));
                            // succeeded only once the whole reply was read
                            nRet = LOGIN_SUCCEEDED;

                            SetLoginStatus(LOGIN_STATUS_ACCOUNTLOGIN);

                            //==  EVENT LOG
                            XlHttpLog.XlEvent_AccountMakeOk("web_login");

                            AppsFlyer.AppsFlyerEventAccountMakeOk("web_login");
                            JFBAppEvent.FBEventAccountMakeOk("web_login");
                            Firebase.EventAccountMakeOk("web_login");

                            // A missing isfirst throws after success was already recorded. The
                            // login listener still gets LOGIN_SUCCEEDED, but no register event
                            // fires.
                            boolean bIsFirst = (jsonData.getInt("isfirst") == 1);
                            String kCreateSource = "web_login";
                            if (bIsFirst && m_Inst != null) {
                                m_Inst.notifyOnRegisterProcessListener(kCreateSource);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (nRet == LOGIN_SUCCEEDED) {
                    if (m_Inst != null) {
                        m_Inst.notifyOnLoginProcessListener(nRet);
                    }
                } else {
                    showAPIConnectionErrDialog(m_Activity, kStatus, resultJson);
                }
            }
        });

        startTask.execute(_kData);
    }
}
