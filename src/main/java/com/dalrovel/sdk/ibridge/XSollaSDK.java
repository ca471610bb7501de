/*
 * Connects a host app to the Xsolla payment SDK. Init stores the activity, project, merchant and
 * key in static fields and sets m_bIsInit, and every other entry point checks that flag before it
 * runs. StorePayment gets a token by creating an order for an item SKU, and createPaymentUIToken
 * gets one by posting merchant credentials and a user ID, and both then hand it to Payment, which
 * opens the pay station with request code 1. The host must forward its activity results to
 * onActivityResult, which turns the pay-station status into a finish or fail event. Events go to
 * the Java callback if one was set, otherwise to JXLSDKMgr.COtherEvents.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.xsolla.android.payments.XPayments;
import com.xsolla.android.payments.data.AccessToken;
import com.xsolla.android.store.XStore;
import com.xsolla.android.store.callbacks.CreateOrderCallback;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;
import com.xsolla.android.store.entity.request.payment.PaymentProjectSettings;
import com.xsolla.android.store.entity.request.payment.SettingsRedirectPolicy;
import com.xsolla.android.store.entity.request.payment.UiProjectSetting;
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class XSollaSDK {
    //Init
    private static String m_kApiKey = "";
    /**
     * Builds the token URL in createPaymentUIToken and, joined with the API key, its Basic
     * authorization value.
     */
    private static String m_kMerchantID = "";
    /**
     * Sent as "project_id" in the merchant token request and passed to XStore.init in
     * StorePayment.
     */
    private static int m_nProjectID = 0;

    public static boolean IsInit() { return m_bIsInit; }
    /**
     * Set to true only by the four-argument Init once it has a non-null activity, and nothing here
     * sets it back to false.
     */
    private static boolean m_bIsInit = false;

    //Var
    private static Activity m_AC;
    static final String TAG = "XSollaSDK";
    /**
     * Passed to startActivityForResult; onActivityResult reads the pay-station result only when
     * the returned request code matches it.
     */
    private static final int REQUEST_CODE_PAYSTATION = 1;

    /**
     * First argument of OnCallback: a finish event carries the invoice ID, and a fail event
     * carries an error text or a status name such as "CANCELLED".
     */
    public static final String XSOLLA_EVENT_PAYMENT_FINISH = "XLSDK_XSOLLA_PAYMENT_FINISH";
    public static final String XSOLLA_EVENT_PAYMENT_FAIL = "XLSDK_XSOLLA_PAYMENT_FAIL";

    //JavaCallBack
    public static IXSollaSDKCallBack m_JavaCallBack = null;
    public interface IXSollaSDKCallBack {
        void XSollaSDKCallback(String event, String param);
    }

    /**
     * When no Java callback is set, events go to JXLSDKMgr.COtherEvents; otherwise they go only to
     * the callback.
     */
    static void OnCallback(String event, String param) {
        if(m_JavaCallBack == null) {
            JXLSDKMgr.COtherEvents(event, param);
        }
        else {
            m_JavaCallBack.XSollaSDKCallback(event, param);
        }
    };

    /**
     * A null activity returns before the callback is stored, so routing stays unchanged; passing a
     * null jcb sends later events back to JXLSDKMgr.
     */
    public static void Init(Activity act, int projectID, String merchantID, String apiKey, IXSollaSDKCallBack jcb) {
        Log.i(TAG, "Init with java callback");
        if(act == null) {
            Log.i(TAG, "Activity is null");
            return;
        }
        m_JavaCallBack = jcb;
        Init(act, projectID, merchantID, apiKey);
    }

    /**
     * Each call overwrites all four settings; merchant ID and key are not checked here and are
     * first used by createPaymentUIToken.
     */
    public static void Init(Activity act, int projectID, String merchantID, String apiKey) {
        Log.i(TAG, "Init");
        if(act == null) {
            Log.i(TAG, "Activity is null");
            return;
        }

        m_AC = act;
        m_nProjectID = projectID;
        m_kMerchantID = merchantID;
        m_kApiKey = apiKey;
        m_bIsInit = true;
        Log.i(TAG, "Init Success!");
    }

    /**
     * Opens the pay station for a payment token, not in a webview; the outcome arrives only
     * through the host's forwarded onActivityResult.
     */
    public static void Payment(boolean sandbox, String accessTokne) {
        if(!m_bIsInit) {
            Log.i(TAG, "Call Init first");
            return;
        }
        final AccessToken accessToken = new AccessToken(accessTokne);
        Intent intent = XPayments.createIntentBuilder(m_AC)
                .accessToken(accessToken)
                .isSandbox(sandbox)
                .useWebview(false)
                .build();
        Log.i(TAG, intent.toString());
        m_AC.startActivityForResult(intent, REQUEST_CODE_PAYSTATION);
    }

    /**
     * Sets a redirect back into the app, initialises XStore with the project and the given JWT,
     * and creates an order for the SKU. On success the order token goes to Payment, and on error
     * the message is sent as PAYMENT_FAIL.
     */
    public static void StorePayment(boolean sandbox, String itemSKU, String jwt) {
        if(!m_bIsInit) {
            Log.i(TAG, "Call Init first");
            return;
        }
        final UiProjectSetting uiProjectSettings = new UiProjectSetting();
        SettingsRedirectPolicy redirectPolicy = new SettingsRedirectPolicy("any", 0, "any", "Back to the Game");
        PaymentProjectSettings projectSettings = new PaymentProjectSettings(
                uiProjectSettings,
                null,
                String.format("app://xpayment.%s", m_AC.getApplication().getPackageName()),
                redirectPolicy
        );
        //Option
        PaymentOptions options = new PaymentOptions(null, null, sandbox, projectSettings, null);
        // XStore is initialised again on each call with the JWT passed here.
        XStore.init(m_nProjectID, jwt);//+Use JWT
        XStore.createOrderByItemSku(new CreateOrderCallback() {
            @Override
            public void onSuccess(CreateOrderResponse orderResponse) {
                Log.i(TAG, "StorePayment Success!");
                // The order response token is the payment token that Payment uses to open the pay
                // station.
                Payment(sandbox, orderResponse.getToken());
            }

            public void onError(Throwable throwable, String errorMessage) {
                Log.i(TAG, "StorePayment onError: " + errorMessage);
                OnCallback(XSOLLA_EVENT_PAYMENT_FAIL, errorMessage);
            }
        }, itemSKU, options, 1);
    }


    /**
     * Builds a form-encoded client-credentials body with the client ID, the secret and a fixed
     * redirect URI, then posts it. On completion it only logs the reply length and sends no event.
     */
    static void getServerJWT(String client_id, String client_secret) {
        if(!m_bIsInit) {
            Log.i(TAG, "Call Init first");
            return;
        }
        final String strURL = "https://login.xsolla.com/api/oauth2/token";
        String strInput = "";
        try {
            // URLEncoder escapes reserved characters so a value cannot break the form body; for
            // example "a&b" is sent as "a%26b".
            strInput = "grant_type=" + URLEncoder.encode("client_credentials", "utf-8");
            strInput += "&client_id=" + URLEncoder.encode(client_id, "utf-8");
            strInput += "&client_secret=" + URLEncoder.encode(client_secret, "utf-8");
            strInput += "&redirect_uri=" + URLEncoder.encode("https://login.xsolla.com/api/blank", "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        XSollaHttpAsynTask httpConnect = new XSollaHttpAsynTask(
                m_AC,
                XSollaHttpAsynTask.eMethodType.Post,
                XSollaHttpAsynTask.ePostContentType.urlencoded
        );
        httpConnect.setOnTaskListener(new XSollaHttpAsynTask.OnTaskListener(){
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "Result length: " + (result == null ? 0 : result.length()));
                if(result == null || result.length() == 0) {
                    Log.i(TAG, "createPaymentUIToken Result is null");
                    return;
                }
            }
        });
        httpConnect.execute(strURL,strInput);
    }

    /**
     * Posts a JSON body of the form
     * {"settings":{"project_id":..,"ui":{"version":"mobile"}},"user":{"id":{"value":uid}}} with
     * Basic authorization. The "token" field of the reply is passed to Payment, and every other
     * outcome becomes PAYMENT_FAIL.
     */
    static void createPaymentUIToken(final boolean sandbox, String uid) {
        if(!m_bIsInit) {
            Log.i(TAG, "Call Init first");
            return;
        }
        Log.i(TAG, String.format("createPaymentUIToken. UserID: %s", uid));
        final String strURL = String.format("https://api.xsolla.com/merchant/v2/merchants/%s/token", m_kMerchantID);
        // The header value is "Basic " followed by the Base64 of "merchantID:apiKey".
        final String strAuth = String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", m_kMerchantID, m_kApiKey).getBytes(), Base64.DEFAULT));
        JSONObject bodObj = new JSONObject();
        try {
            JSONObject settObj = new JSONObject();
            settObj.put("project_id", m_nProjectID);

            // Without the "mode" field the token is requested for live payments.
            if(sandbox) {
                settObj.put("mode", "sandbox");
            }
            JSONObject uiObj = new JSONObject();
            uiObj.put("version", "mobile");
            settObj.put("ui", uiObj);

            JSONObject useObj = new JSONObject();
            JSONObject idObj = new JSONObject();
            idObj.put("value", uid);
            useObj.put("id", idObj);
            // "settings" and "user" are attached last, so an exception while building earlier
            // leaves the body sent as "{}".
            bodObj.put("settings", settObj);
            bodObj.put("user", useObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XSollaHttpAsynTask httpConnect = new XSollaHttpAsynTask(
                m_AC,
                XSollaHttpAsynTask.eMethodType.Post_Auth
        );
        httpConnect.setOnTaskListener(new XSollaHttpAsynTask.OnTaskListener(){
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "Result length: " + (result == null ? 0 : result.length()));
                // An empty or null reply is reported as a failure instead of being parsed.
                if(result == null || result.length() == 0) {
                    Log.i(TAG, "createPaymentUIToken Result is null");
                    OnCallback(XSOLLA_EVENT_PAYMENT_FAIL, "createPaymentUIToken Result is null");
                    return;
                }
                try {
                    // A reply that is not JSON, or that has no "token" field, throws here and
                    // reaches the callback as PAYMENT_FAIL with the exception as text.
                    JSONObject obj = new JSONObject(result);
                    String tokenStr = obj.getString("token");
                    Payment(sandbox, tokenStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    OnCallback(XSOLLA_EVENT_PAYMENT_FAIL, e.toString());
                }
            }
        });
        // Arguments are URL, JSON body and authorization value, in that order, matching the
        // Post_Auth mode chosen above.
        httpConnect.execute(strURL,bodObj.toString(),strAuth);
    }

    /**
     * Only RESULT_OK with the pay-station request code is parsed. Other codes with RESULT_OK are
     * ignored, and a cancelled or failed result is only logged, so no event reaches OnCallback in
     * those cases.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!m_bIsInit) {
            Log.i(TAG, "Call Init first");
            return;
        }
        Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAYSTATION: {
                    final XPayments.Result result = XPayments.Result.fromResultIntent(data);
                    // The result's second component is taken as the invoice ID reported with
                    // PAYMENT_FINISH.
                    final String invoiceId = result.component2();
                    Log.i(TAG, String.format("onActivityResult.  %s invoiceId: %s",result.toString(), invoiceId));
                    switch (result.getStatus()) {
                        case COMPLETED: //Purchase is complete
                            Log.i(TAG, "COMPLETED");
                            OnCallback(XSOLLA_EVENT_PAYMENT_FINISH, invoiceId);
                            return;
                        case CANCELLED: //Payment was canceled
                            Log.i(TAG, "CANCELLED");
                            OnCallback(XSOLLA_EVENT_PAYMENT_FAIL, "CANCELLED");
                            return;
                        // UNKNOWN, and any status not listed, leaves the switch and sends
                        // PAYMENT_FAIL with the text "UNKNOWN".
                        case UNKNOWN: //In case of unknown status
                            Log.i(TAG, "UNKNOWN");
                        default:
                            break;
                    }
                    OnCallback(XSOLLA_EVENT_PAYMENT_FAIL, "UNKNOWN");
                }
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i(TAG, "Error during RESULT_CANCELED.");
        } else {
            Log.i(TAG, "Error during resolving recoverable error.");
        }
    }
}
