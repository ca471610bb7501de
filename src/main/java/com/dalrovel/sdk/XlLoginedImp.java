/*
 * Runs the screen shown after a user is already logged in, either as a standalone activity or as a
 * fragment, depending on the flag passed to onViewCreated. onCreate must run first: it stores the
 * host activity and inflates the layout. onViewCreated then looks up views by resource name, fills
 * in the user label and wires the buttons through ClickListener. From there the user can continue
 * (Login sends the stored credentials to the server and saves the returned session data), go to
 * account linking, log out to the startup screen, or open a web view at the removal redirect URL.
 * In activity mode only, pause, resume and stop are forwarded to the XlAccountAPI.m_Inst lifecycle
 * listener.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrovel.sdk.ibridge.Firebase;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Not an Activity or Fragment itself, so the host must call these methods in order: onCreate
 * before onViewCreated. Both m_MainAC and m_View stay null until onCreate runs, and every later
 * method dereferences them.
 */
public class XlLoginedImp {
    final String TAG = "XlLoginedImp";
    /**
     * Root of the inflated x_logined layout; every findViewById in this class searches from it.
     */
    View m_View;
    boolean bIsAccount = false;
    /**
     * Set only after the startup activity is launched, so that onStop does not report lifecycle
     * event LC_STOP while control moves to that activity.
     */
    boolean bIsToStartup = false;
    /**
     * Host activity, set in onCreate; used for resources, dialogs, results and starting other
     * screens.
     */
    Activity m_MainAC;
    Button mLinkButton;
    /**
     * Set in onViewCreated. It decides whether finish closes the fragment or the activity, whether
     * navigation opens fragments or activities, and whether lifecycle events are forwarded.
     */
    boolean m_bIsFragment;

    String[] RequirePermissionList = {
    };

    public XlLoginedImp() {

    }


    public View onCreate(Activity activity, Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");

        m_MainAC = activity;

        // Keeps the display awake for as long as this window is showing.
        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        XlUtil.DisableFontScale(m_MainAC);
        int iLayoutID = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_logined");
        // Inflated with no parent and attachToRoot false, so the caller must attach the returned
        // view itself.
        m_View = m_MainAC.getLayoutInflater().inflate(iLayoutID, null, false);

        return m_View;
    }




    public void onViewCreated(boolean isfragment)
    {

        m_bIsFragment = isfragment;
        // When embedded, the root gets no background of its own and is made clickable, so it
        // consumes touches instead of passing them to views behind it.
        if(isfragment) {
            LinearLayout linearLayout = (LinearLayout)m_View.findViewById(m_MainAC.getResources().getIdentifier("xl_logined_rootlayout", "id", m_MainAC.getPackageName()));
            linearLayout.setBackground(null);
            linearLayout.setClickable(true);
        }

        int idXlLink = m_MainAC.getResources().getIdentifier("x_LinkBtn", "id", m_MainAC.getPackageName());
        mLinkButton = (Button)m_View.findViewById(idXlLink);
        TextView txt_id = (TextView)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_logined_id"));
        // An account login shows the user name and hides the link button. Any other status shows the user
        // ID and offers linking.
        if(XlAccountAPI.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN) {
            Button BtnLink = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_LinkBtn"));
            BtnLink.setVisibility(View.GONE);
            int iIDTxt_id = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_logined_msg");
            txt_id.setText(m_MainAC.getString(iIDTxt_id, XlAccountAPI.GetUserName()));
            bIsAccount = true;
            mLinkButton.setVisibility(View.GONE);
            RelativeLayout bgcover_layout = (RelativeLayout)m_View.findViewById(m_MainAC.getResources().getIdentifier("xl_logined_bgcover_layout", "id", m_MainAC.getPackageName()));
            if(bgcover_layout != null) {
                ViewGroup.LayoutParams _params = bgcover_layout.getLayoutParams();
                // Converts 195 dp to pixels; for example, a density of 3.0 gives a height of 585
                // px.
                _params.height = (int) (195*XlUtil.getDensity(m_MainAC));
                Log.i(TAG, "bgcover h: " + _params.height);

            }
        }else{
            int iIDTxt_id = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_guest_msg");
            txt_id.setText(m_MainAC.getString(iIDTxt_id, XlAccountAPI.GetUserID()));
            mLinkButton.setVisibility(View.VISIBLE);
        }

        // Runs after the label and link button are set up; ClickListener looks up its own buttons
        // and reads the login status again.
        ClickListener();

        ImageButton backbtn = (ImageButton)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_back"));
        if(backbtn != null) {
            backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            XlUtil.setBtnTouchEffect(backbtn);
        }
        XlUtil.configRequestedOrientation(m_MainAC);

        Log.d(TAG, "create done");

    }

    /**
     * In fragment mode this goes through the static fragment instance and does nothing if there is
     * none; otherwise it finishes the host activity.
     */
    public void finish() {
        if(m_bIsFragment) {
            if(XlLoginedFragment.getInstance()!=null)
                XlLoginedFragment.getInstance().finish();
        }else{
            m_MainAC.finish();
        }
    }

    /**
     * The cancel event is sent before closing so the listener learns the user left without
     * continuing; it is skipped when m_Inst is null.
     */
    public void onBackPressed()
    {
        Log.i(TAG, "onBackPressed");
        if(XlAccountAPI.m_Inst != null) {
            XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_LOGIN_CANCEL);
        }
        finish();
    }
    public void onStart() {

    }


    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * Any child started for a result here (link or startup) that returns RESULT_OK also closes
     * this screen; other result codes leave it open.
     */
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        if(resultCode == Activity.RESULT_OK){
            finish();
        }
    }

    /**
     * Only activity mode reports stop. It is suppressed once toStartUpView has launched the
     * startup activity.
     */
    public void onStop() {
        if(!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null && !bIsToStartup) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_STOP);
            }
        }
    }


    /**
     * Unlike stop, pause and resume are not affected by bIsToStartup.
     */
    public void onPause() {
        if(!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_PAUSE);
            }
        }
    }

    public void onResume() {
        if(!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_RESUME);
            }
        }
    }

    public void onDestroy() {

    }

    /**
     * Assumes the layout defines x_start_game, x_LinkBtn, x_logout and x_delete; if one is
     * missing, findViewById returns null and setting its listener throws.
     */
    void ClickListener()
    {
        int iStartGameID = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_start_game");
        Button btnStartGame = (Button) m_View.findViewById(iStartGameID);
        btnStartGame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                XlLoginedImp.this.Login();
            }
        });
        XlUtil.setBtnTouchEffect(btnStartGame);
        int iLinkID = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_LinkBtn");
        Button btnLink = (Button) m_View.findViewById(iLinkID);
        btnLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                XlLoginedImp.this.toLinkView();
            }
        });
        XlUtil.setBtnTouchEffect(btnLink);
        int iLogoutID = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_logout");
        Button btnLogout = (Button) m_View.findViewById(iLogoutID);
        XlUtil.setBtnTouchEffect(btnLogout);
        // Both branches do the same thing on OK and differ only in their message: x_logout_confirm
        // for account users and x_logout_id_note for everyone else.
        btnLogout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(XlAccountAPI.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN)
                {
                    int resourceStringLogoutId = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_logout_confirm");
                    String surestring = m_MainAC.getResources().getString(resourceStringLogoutId);
                    String title = "";
                    AlertDialog.Builder builder =XlUtil.GetDialog(m_MainAC,title,surestring);
                    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Stored account data is cleared before navigating, so the next screen
                            // starts without it.
                            XlAccountAPI.ClearAccountData();
                            XlLoginedImp.this.toStartUpView();
                            XlLoginedImp.this.finish();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();
                }
                else
                {


                    int resourceStringLogoutId = XlUtil.GetResourceIdByName(m_MainAC, "string", "x_logout_id_note");
                    String surestring = m_MainAC.getResources().getString(resourceStringLogoutId);
                    String title = "";
                    AlertDialog.Builder builder = XlUtil.GetDialog(m_MainAC, title, surestring);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            XlAccountAPI.ClearAccountData();
                            XlLoginedImp.this.toStartUpView();
                            XlLoginedImp.this.finish();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();

                }
            }
        });

        int resourceIDDel = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_delete");

        Button btnDel = (Button) m_View.findViewById(resourceIDDel);
        XlUtil.setBtnTouchEffect(btnDel);
        btnDel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Builds the redirect URL for the removal target and opens it in a web view; this
                // screen stays open.
                String MobileRedir = XlAccountAPI.getMobileRedirUrl(XlAccountAPI.METHOD_REDIR_TARGET_REMOVAL);
                XlAccountAPI.OpenWebView(MobileRedir);
            }
        });

        // Guests may have the logout button hidden by an optional string resource
        if(XlAccountAPI.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_FASTLOGIN){
            String packageName = m_MainAC.getPackageName();
            // This overload takes the package name; a result of 0 means the string is not defined,
            // and the button then stays visible.
            int resID = XlUtil.GetResourceIdByName(m_MainAC, packageName, "string", "xlhide_fast_logout");

            if(resID != 0)
            {
                String hideFastLogout = m_MainAC.getResources().getString(resID);
                // Throws NumberFormatException if the string is not an integer. Only the value 1
                // hides the button, and INVISIBLE keeps its space in the layout.
                int showOrhide = Integer.parseInt(hideFastLogout);
                Log.d(TAG, "xlhide_fast_logout " + showOrhide);
                if(showOrhide == 1)
                {
                    btnLogout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Identifies an account user by name and anyone else by user ID, always with the password,
     * for METHOD_LOGIN.
     */
    void Login()
    {
        // Collects the request arguments: account name or user ID, plus the password.
        HashMap<String,String> mDic = new HashMap<>();
        if(XlAccountAPI.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN)
        {
            XlAccountAPI.MakeArg(mDic,XlAccountAPI.METHOD_ARGUMENT_KEY_ACCOUNT,XlAccountAPI.GetUserName());
        }
        else
        {
            XlAccountAPI.MakeArg(mDic,XlAccountAPI.METHOD_ARGUMENT_KEY_ID,XlAccountAPI.GetUserID());
        }

        XlAccountAPI.MakeArg(mDic,XlAccountAPI.METHOD_ARGUMENT_KEY_PASSWORD,XlAccountAPI.GetUserPassword());

        String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_LOGIN, mDic);
        if(XlUtil.DEBUG_LOG) Log.i(TAG,"Request: " + XlAccountAPI.kMethod[XlAccountAPI.METHOD_LOGIN]);

        // Started and stopped under the same kMethod[METHOD_LOGIN] name so the two calls pair up.
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_LOGIN], null);

        // The request runs asynchronously; everything that depends on its result happens in the
        // listener.
        XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC);

        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_LOGIN]);
                if(XlUtil.DEBUG_LOG) Log.i(TAG, "Result: " + result);
                // These defaults mean a null or empty response skips parsing and goes to the error
                // dialog with status "-1" and no JSON.
                String protocolStatus = "-1";
                int code = 0;
                JSONObject jsonResult = null;
                if(null != result && result.length() != 0) {
                    try {
                        jsonResult = new JSONObject(result);

                        protocolStatus = jsonResult.getString("status");
                        // Only status "1" counts as success. Fields are saved one at a time, so if
                        // a later one is missing (say "token"), the ID and name are already stored
                        // when the exception lands in the catch and code stays 0.
                        if(protocolStatus.equals("1")) {
                            JSONObject dataObj = new JSONObject(jsonResult.getString("data"));
                            XlAccountAPI.SaveUserID(dataObj.getString("id"));
                            XlAccountAPI.SaveUserName(dataObj.getString("account_name"));
                            XlAccountAPI.SetToken(dataObj.getString("token"));
                            XlAccountAPI.SetShowAgeList(dataObj.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(dataObj.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(dataObj.getString("retvar"));
                            XlAccountAPI.setIAPStoreList(dataObj.getJSONArray("iap_list"));
                            code = 1;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        code = 0;
                    }
                }

                // Success acts only when m_Inst is non-null; otherwise nothing happens and the
                // screen stays open.
                if( code != 0)
                {
                    if(XlAccountAPI.m_Inst != null) {
                        // The result is set before finishing so that the caller of this activity
                        // receives RESULT_OK; the listener is told about the success after the
                        // screen closes.
                        m_MainAC.setResult(Activity.RESULT_OK);
                        XlLoginedImp.this.finish();
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                    }
                }
                else
                {
                    // jsonResult is null here if parsing failed or the response was empty.
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, protocolStatus, jsonResult, true);
                }
            }
        });

        task.execute(url);
    }

    /**
     * In fragment mode this fragment closes before the link fragment opens. In activity mode this
     * activity stays open under the link activity, and onActivityResult closes it only on
     * RESULT_OK.
     */
    void toLinkView() {
        if(m_bIsFragment){
            finish();
            XlLinkFragment.instanceView(m_MainAC, "");
        }else {
            Intent intent2Link = new Intent(m_MainAC.getApplicationContext(), XlLinkActivity.class);
            m_MainAC.startActivityForResult(intent2Link, XlAccountAPI.LINK_REQUEST_CODE);

        }
    }

    /**
     * Login type 1 goes to browser login instead of the startup screen, and then bIsToStartup stays
     * unset.
     */
    void toStartUpView()
    {
        // Fragment mode closes this fragment before showing the next screen. Activity mode does
        // not finish here; the logout handlers call finish themselves afterwards.
        if(m_bIsFragment){
            finish();
            if(XlAccountAPI.GetLoginType() == 1){
                XlAccountAPI.BrowserLogin();
            }else {
                XlStartupFragment.instanceView(m_MainAC, "");
            }
        }else {
            if(XlAccountAPI.GetLoginType() == 1){
                XlAccountAPI.BrowserLogin();
            }
            else {
                Intent intent2Startup = new Intent(m_MainAC.getApplicationContext(), XlStartupActivity.class);
                // Only the result code matters on return, because onActivityResult ignores
                // requestCode.
                m_MainAC.startActivityForResult(intent2Startup, 6005);
                bIsToStartup = true;
            }
        }
    }
}
