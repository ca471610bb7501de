package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.dalrovel.sdk.XlUtil;
import com.wemix.sdk.WemixWallet;

import org.json.JSONObject;

/**
 * Static bridge to the WEMIX wallet SDK. Every entry point except Init returns early with a log line
 * until Init has succeeded once, and all state is shared process-wide. Each request ends in one
 * event: its success event with the wallet's answer, or its _FAIL event with {"error":...} (and
 * "callbackId" for SignTxPrepare).
 */
public class WemixSDK {
    //Init
    private static String m_kClientID = "";
    private static String m_kScheme = "";
    private static WemixWallet m_Wallet = null;

    private static boolean m_bIsInit = false;

    //Var
    private static Activity m_AC;
    static final String TAG = "WemixSDK";

    public static final String WEMIX_EVENT_LOGIN = "XLSDK_WEMIX_LOGIN";
    public static final String WEMIX_EVENT_LOGIN_FAIL = "XLSDK_WEMIX_LOGIN_FAIL";
    public static final String WEMIX_EVENT_BALANCE = "XLSDK_WEMIX_BALANCE";
    public static final String WEMIX_EVENT_BALANCE_FAIL = "XLSDK_WEMIX_BALANCE_FAIL";
    public static final String WEMIX_EVENT_SIGNTX = "XLSDK_WEMIX_SIGNTX";
    public static final String WEMIX_EVENT_SIGNTX_FAIL = "XLSDK_WEMIX_SIGNTX_FAIL";
    public static final String WEMIX_EVENT_NFTS = "XLSDK_WEMIX_NFTS";
    public static final String WEMIX_EVENT_NFTS_FAIL = "XLSDK_WEMIX_NFTS_FAIL";

    //JavaCallBack
    public static IWemixSDKCallBack m_JavaCallBack = null;
    public interface IWemixSDKCallBack {
        void WemixSDKCallback(String event, String param);
    }

    /**
     * Events go to the Java callback when one was given to Init; otherwise they go to
     * JXLSDKMgr.COtherEvents. Exactly one receiver gets each event.
     */
    static void OnCallback(String event, String param) {
        if(m_JavaCallBack == null) {
            JXLSDKMgr.COtherEvents(event, param);
        }
        else {
            m_JavaCallBack.WemixSDKCallback(event, param);
        }
    }

    /**
     * With a null activity nothing changes, and a callback set by an earlier call stays in place.
     */
    public static void Init(Activity act, String clientID, IWemixSDKCallBack jcb) {
        Log.i(TAG, "Init with java callback");
        if(act == null) {
            Log.i(TAG, "Activity is null");
            return;
        }
        m_JavaCallBack = jcb;
        Init(act, clientID);
    }

    /**
     * The wallet answers to the app through the scheme of the string resource wemix_scheme
     * (XlAccountAPI.ParsingDeepLink leaves links of a "wemix" scheme alone). Calling this again
     * replaces the wallet client.
     */
    public static void Init(Activity act, String clientID) {
        Log.i(TAG, "Init");
        if(act == null) {
            Log.i(TAG, "Activity is null");
            return;
        }

        m_AC = act;
        m_kClientID = clientID;
        m_kScheme = XlUtil.GetStringResourceByName(act, "wemix_scheme");
        m_Wallet = new WemixWallet(m_AC, m_kClientID, m_kScheme);
        m_bIsInit = true;
        Log.i(TAG, "Init Success! clientID: " + m_kClientID + " scheme: " + m_kScheme);
    }

    /**
     * Logs in to the wallet; WEMIX_EVENT_LOGIN carries the user information the wallet returns.
     */
    public static void LoginWithUserInfo() {
        if(!m_bIsInit) {
            Log.i(TAG, "Call Init first");
            return;
        }
        m_Wallet.login(new WemixWallet.ResultListener() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "LoginWithUserInfo Success");
                OnCallback(WEMIX_EVENT_LOGIN, result);
            }

            @Override
            public void onFailure(String error) {
                Log.i(TAG, "LoginWithUserInfo fail: " + error);
                OnCallback(WEMIX_EVENT_LOGIN_FAIL, errorJson(error, null));
            }
        });
    }

    public static void GetBalance(String chainType, String ticker, String address) {
        if(!m_bIsInit) {
            Log.i(TAG, "Call Init first");
            return;
        }
        Log.i(TAG, String.format("GetBalance chain: %s ticker: %s address: %s", chainType, ticker, address));
        m_Wallet.getBalance(chainType, ticker, address, new WemixWallet.ResultListener() {
            @Override
            public void onSuccess(String result) {
                OnCallback(WEMIX_EVENT_BALANCE, result);
            }

            @Override
            public void onFailure(String error) {
                Log.i(TAG, "GetBalance fail: " + error);
                OnCallback(WEMIX_EVENT_BALANCE_FAIL, errorJson(error, null));
            }
        });
    }

    /**
     * Hands a transaction to the wallet for signing. callbackId is the game's own id for this
     * request and is put in the fail event so the game can match it. The private key is never
     * logged.
     */
    public static void SignTxPrepare(String address, String caver, String amount, String privateKey, final String callbackId, String data) {
        if(!m_bIsInit) {
            Log.i(TAG, "Call Init first");
            return;
        }
        Log.i(TAG, String.format("SignTxPrepare address: %s amount: %s callbackId: %s", address, amount, callbackId));
        m_Wallet.signTransaction(address, caver, amount, privateKey, callbackId, data, new WemixWallet.ResultListener() {
            @Override
            public void onSuccess(String result) {
                OnCallback(WEMIX_EVENT_SIGNTX, result);
            }

            @Override
            public void onFailure(String error) {
                Log.i(TAG, "SignTxPrepare fail: " + error);
                OnCallback(WEMIX_EVENT_SIGNTX_FAIL, errorJson(error, callbackId));
            }
        });
    }

    public static void queryNFTs(String address, String apiKey, String chainType) {
        if(!m_bIsInit) {
            Log.i(TAG, "Call Init first");
            return;
        }
        Log.i(TAG, String.format("queryNFTs address: %s chain: %s", address, chainType));
        m_Wallet.queryNFTs(address, apiKey, chainType, new WemixWallet.ResultListener() {
            @Override
            public void onSuccess(String result) {
                OnCallback(WEMIX_EVENT_NFTS, result);
            }

            @Override
            public void onFailure(String error) {
                Log.i(TAG, "queryNFTs fail: " + error);
                OnCallback(WEMIX_EVENT_NFTS_FAIL, errorJson(error, null));
            }
        });
    }

    /**
     * {"error":error}, plus "callbackId" when one is given.
     */
    private static String errorJson(String error, String callbackId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("error", error);
            if(callbackId != null) {
                obj.put("callbackId", callbackId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
