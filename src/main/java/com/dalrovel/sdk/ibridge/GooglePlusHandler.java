/*
 * Wraps two Google sign-in paths for one Activity: the classic Google Sign-In intent and the One
 * Tap identity flow. The constructor reads the web client id resource and builds both clients.
 * googleSignInApi and OneTapLogin each start a UI flow, and the host Activity must forward its
 * onActivityResult here so the request code can route the returned Intent. Only the classic path
 * stores the account id and ID token and hands the token to the OnGetTokenListener; the One Tap
 * branch only logs what came back. If the client id resource is missing, both clients stay null
 * and the public methods return without acting.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dalrovel.sdk.XlUtil;

public class GooglePlusHandler {

    static final String TAG = "GooglePlusHandler";
    /**
     * One shared instance for the Activity passed to getInstance. A call with another Activity
     * replaces it with a new instance for that Activity.
     */
    static GooglePlusHandler m_Inst = null;
    /**
     * The Activity that launches the sign-in UIs and scopes the task listeners; getInstance
     * compares it by reference to decide whether m_Inst can be reused.
     */
    private Activity mThisAc  ;

    /**
     * These request codes tie each launched UI to its branch in onActivityResult, so they must
     * differ from each other and from request codes the host Activity forwards here.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_ONETAP_LOGIN = 2;

    private GoogleSignInClient m_GoogleSignInClient;
    /**
     * Written only by handleSignInResult after a successful classic sign-in; an instance created
     * for another Activity starts again with empty strings.
     */
    public String m_GoogleID = "";
    public String m_GoogleToken = "";

    public Button mSignInButton;

    private SignInClient m_OneTapClient;
    private BeginSignInRequest m_SignInRequest;

    /**
     * When null, notifyOnGetTokenListener drops the token without any sign.
     */
    OnGetTokenListener m_OnGetTokenListener;

    //----------------------------------------

    public interface OnGetTokenListener {
        void onCompleted(String Token);
    }

    public void setOnGetTokenListener(OnGetTokenListener listener) {
        m_OnGetTokenListener = listener;
    }

    void notifyOnGetTokenListener(String Token) {
        if (m_OnGetTokenListener != null)
            m_OnGetTokenListener.onCompleted(Token);
    }

    /**
     * The reuse test is by Activity identity, so a recreated Activity gets a fresh handler without
     * the old listener, id or token.
     */
    public static GooglePlusHandler getInstance(Activity Ac) {
        if (m_Inst == null || m_Inst.mThisAc != Ac)
            m_Inst = new GooglePlusHandler(Ac);

        return m_Inst;
    }

    GooglePlusHandler(Activity Ac) {
        mThisAc = Ac;

        // 取得 default_web_client_id --- < 請到 GoogleAPIs 網站申請>
        int clientIdResId = XlUtil.GetResourceIdByName(Ac, "string", "default_web_client_id");
        // A result of 0 is treated as a missing resource; returning early leaves
        // m_GoogleSignInClient and m_OneTapClient null, which the null checks in the public
        // methods rely on.
        if (clientIdResId == 0){
            Log.e(TAG, "please check your <default_web_client_id> value!");
            return;
        }

        String default_web_client_id = mThisAc.getResources().getString(clientIdResId);

        // 設定 google signin 參數
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(default_web_client_id)
                .requestEmail()
                .build();

        // 取得ＡＰＩ
        m_GoogleSignInClient = GoogleSignIn.getClient(mThisAc, gso);

        // ---- OneTap setting ----
        
        m_OneTapClient = Identity.getSignInClient(mThisAc);
        // The One Tap request offers both saved passwords and Google ID tokens; the ID token is
        // issued for the same web client id as the classic flow, and only accounts already
        // authorized for this app are listed.
        m_SignInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        // Your server's client ID, not your Android client ID.
                        .setSupported(true)
                        .setServerClientId(default_web_client_id)
                        // Only show accounts previously used to sign in.
                        .setFilterByAuthorizedAccounts(true)
                        .build())
                .build();

        Log.d(TAG, "GooglePlusHandler Create! " + default_web_client_id);
    }

    /**
     * The outcome arrives later through onActivityResult with REQUEST_CODE_SIGN_IN, which is where
     * the token is stored and the listener called.
     */
    public void googleSignInApi() {
        Log.d(TAG, "GoogleSignInApi");
        if (m_GoogleSignInClient == null)
            return;
        Intent signInIntent = m_GoogleSignInClient.getSignInIntent();
        mThisAc.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    public void googleSignOut() {
        Log.d(TAG, "GoogleSignOut");
        if (m_GoogleSignInClient == null)
            return;
        // signOut completes asynchronously; the listener is scoped to mThisAc, and onComplete runs
        // on failure as well because task success is not checked.
        m_GoogleSignInClient.signOut().addOnCompleteListener(mThisAc, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i(TAG, "GoogleSignOut success");
                    }
                });
    }

    // every activity have handle callback 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));

        // Routing uses only requestCode; resultCode is logged but not tested, so a cancelled
        // classic sign-in still reaches handleSignInResult as an unsuccessful result.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            handleSignInResult(result);

        } else if (requestCode == REQUEST_CODE_ONETAP_LOGIN) {
            try {
                // Throws ApiException when the dialog was dismissed or failed; the credential may
                // carry an ID token or a saved username and password, and none of them is stored
                // or passed to the listener.
                SignInCredential credential = m_OneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                String username = credential.getId();
                String password = credential.getPassword();
                if (idToken != null) {
                    Log.d(TAG, "Got ID token.");
                }

                if (username != null) {
                    Log.d(TAG, "Got username :" + username);
                }

                if (password != null) {
                    Log.d(TAG, "Got password.");
                }
            } catch (ApiException e) {
                // Each status only changes the log message; nothing is retried or reported to the
                // caller.
                switch (e.getStatusCode()) {
                    case CommonStatusCodes.CANCELED:
                        Log.d(TAG, "One-tap dialog was closed.");
                        break;
                    case CommonStatusCodes.NETWORK_ERROR:
                        Log.d(TAG, "One-tap encountered a network error.");
                        break;
                    default:
                        Log.d(TAG, "Couldn't get credential from result." + e.getLocalizedMessage());
                        break;
                }
            }

        }
    }

    /**
     * On success copies the account id and ID token into the public fields, then notifies the
     * listener with the token; a null result, failed result or missing account only logs and keeps
     * the previous values.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result == null)
        {
            Log.d(TAG, "handleSignInResult == null") ;
            return;
        }

        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            if (acct == null)
            {
                Log.e(TAG, "getSignInAccount == null!");
                return;
            }

            Log.d(TAG, "Name: " + acct.getDisplayName() + ", email: " + acct.getEmail());

            m_GoogleID = acct.getId();
            // getIdToken is filled because requestIdToken is set in the options of every client
            // the constructor builds.
            m_GoogleToken = acct.getIdToken();


            Log.d(TAG, String.format("Google id: %s", m_GoogleID)) ;

            // 若有設定 listener 就發聲
            notifyOnGetTokenListener(m_GoogleToken);

        } else {
            Log.e(TAG, "user cancel or check GoogleAPIs website <keystore-SHA-1> & <default_web_client_id>") ;
        }
    }

    //------------------------------------------
    // one Tap

    public void OneTapLogin() {

        if (mThisAc ==  null || m_OneTapClient == null)
            return;

        // beginSignIn runs asynchronously; both listeners are scoped to mThisAc, so they are
        // dropped if the Activity stops before the request finishes.
        m_OneTapClient.beginSignIn(m_SignInRequest)
                .addOnSuccessListener(mThisAc, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            // Launches the One Tap UI; its result returns through onActivityResult
                            // with REQUEST_CODE_ONETAP_LOGIN.
                            mThisAc.startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), REQUEST_CODE_ONETAP_LOGIN,
                                    null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(mThisAc, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "OneTapLogin fail :" + e.getLocalizedMessage());
                    }
                });

    }

    public void OneTapLogout() {
        if (m_OneTapClient == null)
            return;
        // The returned Task is ignored, and neither the classic client nor m_GoogleID and
        // m_GoogleToken are touched.
        m_OneTapClient.signOut();
    }

}
