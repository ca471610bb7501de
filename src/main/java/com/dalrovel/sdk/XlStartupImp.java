/*
 * Runs the startup sign-in screen. onCreate inflates the layout and stores the host Activity in a
 * static field. onViewCreated then hides or wires each sign-in button (login, register, quick
 * account, Facebook, Google, Twitter, Line, Apple) from XlAccountAPI server flags and string
 * resources, and makes each sign-in click wait on the agreement toggle. Social SDK callbacks lead
 * to per-platform methods that send a social-login request through XlWebDataAsynTask. A reply with
 * status "1" is unpacked into XlAccountAPI's stored account data, reported to four analytics
 * channels, and followed by closing the screen. The static finish closes either the startup
 * fragment or the Activity, depending on m_bIsFragment, and lifecycle calls and activity results
 * are passed on to the listeners and SDK handlers.
 */
package com.dalrovel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.FacebookHandler;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.GooglePlusHandler;
import com.dalrovel.sdk.ibridge.JFBAppEvent;
import com.dalrovel.sdk.ibridge.LineSDK;
import com.dalrovel.sdk.ibridge.TwitterSDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-instance state holds the inflated view and the SDK handlers. m_MainAC and m_bIsFragment are
 * static so that the static finish and SocialLoginProcess can work without an instance. onCreate
 * must be called before onViewCreated, because onViewCreated looks up all views through m_View.
 */
public class XlStartupImp {
    final static String TAG = "XlStartupImp";
    final int SCROLL_MAX_HEIGHT = 163;
    /**
     * Set by each onCreate call, so the most recent host Activity wins. SocialLoginProcess returns
     * early while it is null, and finish uses it in Activity mode.
     */
    static Activity m_MainAC;
    int m_nAutoLayoutOffset = 0;
    /**
     * The four SDK handlers stay null until onViewCreated fetches them through getInstance;
     * onActivityResult null-checks each one for that reason.
     */
    @SuppressLint("StaticFieldLeak")
    FacebookHandler m_FacebookHandler;
    @SuppressLint("StaticFieldLeak")
    GooglePlusHandler m_GooglePlusHandler;
    @SuppressLint("StaticFieldLeak")
    TwitterSDK m_Twitter;
    @SuppressLint("StaticFieldLeak")
    LineSDK m_Line;
    String[] RequirePermissionList = new String[0];
    /**
     * Root view returned by onCreate. Every findViewById in onViewCreated searches it, so it must
     * already be inflated.
     */
    View m_View;
    /**
     * True by default until onViewCreated stores the caller's value. It chooses between closing
     * the fragment and finishing the Activity, between fragment and Activity navigation, and
     * whether lifecycle calls are forwarded (only when false).
     */
    static boolean m_bIsFragment = true;
    /**
     * Mirrors the checked state of whichever agreement widget is visible. OnToggleAgreementCheck
     * reads it before any sign-in action proceeds.
     */
    boolean m_bisChecked;

    public XlStartupImp() {
    }

    /**
     * Stores the Activity for all later calls, keeps the window awake and turns off font scaling
     * through XlUtil. It then inflates the layout named x_startup, looked up by name at runtime,
     * with no parent, and returns it for the host to attach.
     */
    public View onCreate(Activity activity, Bundle bundle) {
        Log.i(TAG, "onCreate");
        m_MainAC = activity;
        // The flag is added to the host's whole window, so it affects the entire Activity and not
        // just this view.
        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        XlUtil.DisableFontScale(m_MainAC);

        int nLayoutId = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_startup");
        // Inflated with a null parent and attachToRoot false, so the caller decides where the view
        // goes.
        m_View = m_MainAC.getLayoutInflater().inflate(nLayoutId, null, false);
        return m_View;
    }

    @SuppressLint("ObsoleteSdkInt")
    public void onViewCreated(boolean bIsFragment) {
        m_bIsFragment = bIsFragment;

        // In fragment mode the backdrop layout loses its background and becomes clickable. A
        // clickable view consumes touches, so taps on the backdrop do not reach views behind the
        // fragment.
        if (m_bIsFragment) {
            LinearLayout layout = m_View.findViewById(m_MainAC.getResources().getIdentifier("xlbk", "id", m_MainAC.getPackageName()));
            layout.setBackground(null);
            layout.setClickable(true);
        }

        // 置中佈局
        GridLayout centerLayout = m_View.findViewById(m_MainAC.getResources().getIdentifier("x_center_layout", "id", m_MainAC.getPackageName()));

        // 一般註冊
        final Button btnLogin = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_login", "id", m_MainAC.getPackageName()));
        final Button btnRegister = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_reg", "id", m_MainAC.getPackageName()));
        // Hide decision for login and register. m_nSubmittal equal to 1 keeps both visible
        // whatever m_xplus is. Otherwise m_xplus 2 hides them, and m_xplus 0 reads
        // xlhide_register_login, where the text "1" hides them. Example: submittal 0, xplus 0 and
        // resource "1" hides both; submittal 0 and xplus 1 shows both without reading the
        // resource.
        boolean bHide = false;
        if(XlAccountAPI.m_nSubmittal == 1)
        {
            bHide = false;
        }
        else if (XlAccountAPI.m_xplus == 2)
        {
            Log.i(TAG, "xlhide_register_login v2url disable");
            bHide = true;
        }
        else if (XlAccountAPI.m_xplus == 0)
        {
            // A missing resource leaves the buttons visible. A present one must hold integer text,
            // since Integer.parseInt is applied to it.
            int nResId = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_register_login");
            if (nResId != 0) {
                int nEnable = Integer.parseInt(m_MainAC.getResources().getString(nResId));
                Log.i(TAG, "xlhide_register_login " + nEnable);
                if (nEnable == 1)
                    bHide = true;
            }
        }
        // The buttons are removed from the grid rather than set to GONE, so the GridLayout lays
        // out only the remaining sign-in options.
        if (bHide == true) {
            centerLayout.removeView(btnLogin);
            centerLayout.removeView(btnRegister);
        }
        else
        {
            XlUtil.setBtnTouchEffect(btnLogin);
            btnLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The login screen opens only when the agreement is checked. Otherwise
                    // OnToggleAgreementCheck shows its tip dialog and the click does nothing more.
                    if(OnToggleAgreementCheck()==true)
                        toLoginView();
                }
            });

            XlUtil.setBtnTouchEffect(btnRegister);
            btnRegister.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(OnToggleAgreementCheck()==true)
                        toRegisterView();
                }
            });
        }

        // 快速註冊
        Button btnFastinAccount = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_fast_login", "id", m_MainAC.getPackageName()));
        // Same three-way rule for quick login, driven by m_quickly and the xlhide_fast_login
        // resource, with no m_nSubmittal override here.
        bHide = false;
        if(XlAccountAPI.m_quickly == 2)
        {
            Log.i(TAG, "xlhide_fast_login v2url disable");
            bHide = true;
        }
        else if (XlAccountAPI.m_quickly == 0) {
            int nResId = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_fast_login");
            if (nResId != 0) {
                int nEnable = Integer.parseInt(m_MainAC.getResources().getString(nResId));
                Log.i(TAG, "xlhide_fast_login " + nEnable);
                if (nEnable == 1)
                    bHide = true;
            }
        }

        if (bHide) {
            centerLayout.removeView(btnFastinAccount);
        }
        else {
            XlUtil.setBtnTouchEffect(btnFastinAccount);
            btnFastinAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(OnToggleAgreementCheck()==false)
                        return;
                    // "Make try" is reported to four analytics channels before the request starts.
                    // The tag "fast" matches the "make ok" events that FastinAccount sends on
                    // success.
                    XlHttpLog.XlEvent_AccountMakeTry("fast");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("fast");
                    JFBAppEvent.FBEventAccountMakeTry("fast");
                    Firebase.EventAccountMakeTry("fast");
                    FastinAccount(m_MainAC);
                }
            });
        }

        // 隱私條約功能
        {
            // When xlhide_agree_layout is "1", the agreement row is hidden and the centre scroll
            // view is made taller to use the freed space. Hiding the row does not change
            // m_bisChecked, so sign-in clicks then depend on the initial checked state from the
            // layout.
            int nResId = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_agree_layout");
            if (nResId != 0) {
                int nEnable = Integer.parseInt(m_MainAC.getResources().getString(nResId));
                Log.i(TAG, "xlhide_agree_layout " + nEnable);
                if (nEnable == 1) {
                    LinearLayout agreeLayout = (LinearLayout) m_View.findViewById(m_MainAC.getResources().getIdentifier("xlagreelayout", "id", m_MainAC.getPackageName()));
                    agreeLayout.setVisibility(View.GONE);
                    ScrollView center_scroll = m_View.findViewById(m_MainAC.getResources().getIdentifier("x_center_scroll", "id", m_MainAC.getPackageName()));
                    if (center_scroll != null) {
                        // Posted so that it runs after the first layout pass; before that,
                        // getHeight still returns 0. Example: a height of 300 px at density 2.0
                        // becomes 300 + 84 = 384 px.
                        center_scroll.post(new Runnable()
                        {
                            @Override
                            public void run() {
                                center_scroll.getLayoutParams().height=(int)(center_scroll.getHeight() + (XlUtil.getDensity(m_MainAC) * 42));
                                // Setting the height field on the existing LayoutParams does not
                                // by itself request a new layout. Toggling visibility to GONE and
                                // back makes the parent measure the scroll view again with the new
                                // height.
                                center_scroll.setVisibility(View.GONE);
                                center_scroll.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }

        // 初始化Facebook
        m_FacebookHandler = FacebookHandler.getInstance(m_MainAC);
        // 設定按鈕
        m_FacebookHandler.m_FBLoginBtn = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("fblogin", "id", m_MainAC.getPackageName()));
        bHide = false;
        // Same hide rule as the other sign-in buttons, driven by m_facebook and the
        // xlhide_fb_login resource.
        if(XlAccountAPI.m_facebook == 2)
        {
            Log.i(TAG, "xlhide_fb_login v2url disable");
            bHide = true;
        }
        else if (XlAccountAPI.m_facebook == 0) {
            int nResId = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_fb_login");
            if (nResId != 0) {
                int nEnable = Integer.parseInt(m_MainAC.getResources().getString(nResId));
                Log.i(TAG, "xlhide_fb_login " + nEnable);
                if (nEnable == 1)
                    bHide = true;
            }
        }
        if (bHide) {
            centerLayout.removeView(m_FacebookHandler.m_FBLoginBtn);
        }
        else {
            // 使用自定的按鈕登入
            XlUtil.setBtnTouchEffect(m_FacebookHandler.m_FBLoginBtn);
            m_FacebookHandler.m_FBLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(OnToggleAgreementCheck()==false)
                        return;
                    JFBAppEvent.FBEventAccountMakeTry("facebook");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("facebook");
                    XlHttpLog.XlEvent_AccountMakeTry("facebook");
                    Firebase.EventAccountMakeTry("facebook");

                    // Starts the SDK login; the result arrives through the event listener
                    // registered below.
                    m_FacebookHandler.Login();
                }
            });

            // 登入成功事件
            m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener() {
                @Override
                public void onEventCall(String eventName, Object... params) {
                    if (eventName.contentEquals("FBLogin")) {
                        // 開始取得進行遊戲資料
                        facebookLogin();
                    }
                }
            });
        }

        // 初始化GooglePlus
        m_GooglePlusHandler = GooglePlusHandler.getInstance(m_MainAC);
        // 設定按鈕
        m_GooglePlusHandler.mSignInButton = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("sign_in_button", "id", m_MainAC.getPackageName()));
        bHide = false;
        if(XlAccountAPI.m_google == 2) {
            Log.i(TAG, "xlhide_gp_login v2url disable");
            bHide = true;
        }
        else if (XlAccountAPI.m_google == 0) {
            int nResId = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_gp_login");
            if (nResId != 0) {
                int nEnable = Integer.parseInt(m_MainAC.getResources().getString(nResId));
                Log.i(TAG, "xlhide_gp_login " + nEnable);
                if (nEnable == 1)
                    bHide = true;
            }
        }
        if (bHide) {
            centerLayout.removeView(m_GooglePlusHandler.mSignInButton);
        }
        else {
            // 使用自定的按鈕登入
            XlUtil.setBtnTouchEffect(m_GooglePlusHandler.mSignInButton);
            m_GooglePlusHandler.mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(OnToggleAgreementCheck()==false)
                        return;
                    XlHttpLog.XlEvent_AccountMakeTry("google");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("google");
                    JFBAppEvent.FBEventAccountMakeTry("google");
                    Firebase.EventAccountMakeTry("google");
                    m_GooglePlusHandler.googleSignInApi();
                }
            });

            // The token argument is ignored. GoogleLogin reads m_GoogleID and m_GoogleToken from
            // the handler, so the handler must have filled both by the time this callback runs.
            m_GooglePlusHandler.setOnGetTokenListener(new GooglePlusHandler.OnGetTokenListener() {
                @Override
                public void onCompleted(String token) {
                    GoogleLogin();
                }
            });
        }

        m_Twitter = TwitterSDK.getInstance(m_MainAC);
        // Twitter follows the same button and hide pattern, driven by m_twitter and
        // xlhide_twitter_login.
        m_Twitter.m_TwitterButton = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("twitterlogin", "id", m_MainAC.getPackageName()));
        bHide = false;
        if(XlAccountAPI.m_twitter == 2) {
            Log.i(TAG, "xlhide_twitter_login v2url disable");
            bHide = true;
        }
        else if (XlAccountAPI.m_twitter == 0) {
            int nResId = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_twitter_login");
            if (nResId != 0) {
                int nEnable = Integer.parseInt(m_MainAC.getResources().getString(nResId));
                Log.i(TAG, "xlhide_twitter_login " + nEnable);
                if (nEnable == 1)
                    bHide = true;
            }
        }
        if (bHide) {
            centerLayout.removeView(m_Twitter.m_TwitterButton);
        }
        else {
            XlUtil.setBtnTouchEffect(m_Twitter.m_TwitterButton);
            m_Twitter.m_TwitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(OnToggleAgreementCheck()==false)
                        return;
                    JFBAppEvent.FBEventAccountMakeTry("twitter");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("twitter");
                    XlHttpLog.XlEvent_AccountMakeTry("twitter");
                    Firebase.EventAccountMakeTry("twitter");
					
					// The login type picks the flow: 0 calls LoginV2, 1 calls Login, and 2 opens
					// the login redirect page in the web view. For any other value only the
					// analytics events fire. TwitterLoginAPI reads the same field to choose its
					// API version, so the two must agree.
					if(XlAccountAPI.m_nTwitterLoginType == 0)
					{
						m_Twitter.LoginV2();
					}
					else if(XlAccountAPI.m_nTwitterLoginType == 1)
					{
						m_Twitter.Login();
					}
					else if(XlAccountAPI.m_nTwitterLoginType == 2) {
						// 於網頁登入
						XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl(XlAccountAPI.METHOD_REDIR_TARGET_LOGIN_TWITTER), XlWebViewImp.EUITYPE.LOGIN);
					}
                }
            });

            // 登入完成事件
            m_Twitter.setOnEventListener(new TwitterSDK.OnEventListener() {
                @Override
                public void onEventCall(String eventName, Object... params) {
                    if (eventName.contentEquals("TwitterLoginSuccess")) {
                        String sToken = (String) params[0];
                        String sSecret = (String) params[1];
                        TwitterLoginAPI(sToken, sSecret);
                    }
                }
            });
        }

        // Line
        m_Line = LineSDK.getInstance(m_MainAC);
        // 設定按鈕
        m_Line.m_LineButton = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("linelogin", "id", m_MainAC.getPackageName()));
        bHide = false;
        if(XlAccountAPI.m_line == 2) {
            Log.i(TAG, "xlhide_line_login v2url disable");
            bHide = true;
        }
        else if (XlAccountAPI.m_line == 0) {
            int nResId = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_line_login");
            if (nResId != 0) {
                int nEnable = Integer.parseInt(m_MainAC.getResources().getString(nResId));
                Log.i(TAG, "xlhide_line_login " + nEnable);
                if (nEnable == 1)
                    bHide = true;
            }
        }
        if (bHide) {
            centerLayout.removeView(m_Line.m_LineButton);
        }
        else {
            XlUtil.setBtnTouchEffect(m_Line.m_LineButton);
            m_Line.m_LineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(OnToggleAgreementCheck()==false)
                        return;
                    JFBAppEvent.FBEventAccountMakeTry("line");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("line");
                    XlHttpLog.XlEvent_AccountMakeTry("line");
                    Firebase.EventAccountMakeTry("line");

                    m_Line.Login();
                }
            });

            // 登入完成事件
            m_Line.setOnEventListener(new LineSDK.OnEventListener() {
                @Override
                public void onEventCall(String eventName, Object... params) {
                    if (eventName.contentEquals("LineLoginSuccess")) {
                        LineLoginAPI();
                    }
                }
            });
        }

        // Apple login
        final Button btnApple = m_View.findViewById(m_MainAC.getResources().getIdentifier("applelogin", "id", m_MainAC.getPackageName()));
        bHide = false;
        if(XlAccountAPI.m_apple == 2) {
            Log.i(TAG, "xlhide_apple_login v2url disable");
            bHide = true;
        }
        else if (XlAccountAPI.m_apple == 0) {
            int nResId = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_apple_login");
            if (nResId != 0) {
                int nEnable = Integer.parseInt(m_MainAC.getResources().getString(nResId));
                Log.i(TAG, "xlhide_apple_login " + nEnable);
                if (nEnable == 1)
                    bHide = true;
            }
        }

        if (bHide) {
            centerLayout.removeView(btnApple);
        } else {
            XlUtil.setBtnTouchEffect(btnApple);
            btnApple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnToggleAgreementCheck() == false)
                        return;
                    XlHttpLog.XlEvent_AccountMakeTry("apple");
                    AppsFlyer.AppsFlyerEventAccountMakeTry("apple");
                    JFBAppEvent.FBEventAccountMakeTry("apple");
                    Firebase.EventAccountMakeTry("apple");
                    AppleLogin();
                }
            });
        }

        {
            // Only one agreement widget is shown: a Switch on API 21 and above, a CheckedTextView
            // below that. In both cases m_bisChecked starts from the widget's checked state as
            // inflated.
            Switch switchbtn = m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_switch", "id", m_MainAC.getPackageName()));
            CheckedTextView ctv = m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_checkedTextView", "id", m_MainAC.getPackageName()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ctv.setVisibility(View.GONE);
                switchbtn.setVisibility(View.VISIBLE);
                m_bisChecked=switchbtn.isChecked();
                // The Switch is made non-clickable, and its touch listener returns true for every
                // event. This blocks the Switch's own drag handling, so each tap toggles exactly
                // once, on ACTION_UP.
                switchbtn.setClickable(false);
                switchbtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            switchbtn.toggle();
                        }
                        return true;
                    }
                });
                // Keeps m_bisChecked in step with toggles made by the touch listener or any other
                // code.
                switchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        m_bisChecked=switchbtn.isChecked();
                    }
                });
            } else {
                switchbtn.setVisibility(View.GONE);
                ctv.setVisibility(View.VISIBLE);
                m_bisChecked=ctv.isChecked();
                // The CheckedTextView does not toggle itself, so the click handler toggles it and
                // copies the new state.
                ctv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ctv.toggle();
                        m_bisChecked=  ctv.isChecked();
                    }
                });
            }
        }
        {
            TextView agreement_term=m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_term", "id", m_MainAC.getPackageName()));
            // Opens the license page in the web view and closes the startup screen. Unlike the
            // back button, this sends no login-cancel event.
            agreement_term.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl(XlAccountAPI.METHOD_REDIR_TARGET_LICENSE));
                    finish();
                }
            });
            XlUtil.setBtnTouchEffect(agreement_term);

        }
        {
            TextView agreement_regulation=m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_regulation", "id", m_MainAC.getPackageName()));
            // Same as the license link, but opens the agreement page.
            agreement_regulation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl(XlAccountAPI.METHOD_REDIR_TARGET_AGREEMENT));
                    finish();
                }
            });
            XlUtil.setBtnTouchEffect(agreement_regulation);
        }


        // The lookup may return null, so the back button is wired only when the layout has one.
        ImageButton imgbtn = m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC,"id", "x_back"));
        if(imgbtn!=null) {
            XlUtil.setBtnTouchEffect(imgbtn);
            imgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // The orientation is set after all wiring, as the last step of onViewCreated.
        XlUtil.configRequestedOrientation(m_MainAC);
        Log.i(TAG, "create done");
    }

    /**
     * Static so that asynchronous reply handlers and SocialLoginProcess can close the screen. In
     * fragment mode it closes the startup fragment singleton if one exists, and never the host
     * Activity, which belongs to the app. Otherwise it finishes m_MainAC.
     */
    public static void finish()
    {
        if(m_bIsFragment) {
            if (XlStartupFragment.getInstance() != null)
                XlStartupFragment.getInstance().finish();
        }
        else
        {
            m_MainAC.finish();
        }
    }

    /**
     * Sends LOGIN_CANCEL before closing, so the listener learns that the user left without signing
     * in.
     */
    public void onBackPressed(){
        Log.i(TAG, "onBackPressed");

        if (XlAccountAPI.m_Inst != null) {
            XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_LOGIN_CANCEL);
        }
        finish();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true at once when the agreement is checked. Otherwise it builds a TipDialog with the
     * agreement tip and an OK button that only dismisses it, shows the dialog, and returns false
     * without waiting. Each blocked click creates a new dialog, and touches outside do not close
     * it.
     */
    boolean OnToggleAgreementCheck() {
        if(m_bisChecked)
            return true;
        int nStyleId = XlUtil.GetResourceIdByName(m_MainAC, "style", "TipDialog");
        final Dialog dg = new Dialog(m_MainAC, nStyleId);
        dg.setCanceledOnTouchOutside(false);
        int nLayoutId = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_dialog");
        dg.setContentView(m_MainAC.getLayoutInflater().inflate(nLayoutId, null));

        TextView txtview = (TextView) dg.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_dialog_msg"));
        txtview.setText(m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_startup_agreement_tip")));
        final Button btn = (Button) dg.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_dialog_okbtn"));
        btn.setText(m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_ok")));
        XlUtil.setBtnTouchEffect(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dg.dismiss();
            }
        });
        dg.show();

        return false;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package cannot be found, and that
     * exception is the only way this method returns false.
     */
    boolean checkFBAppInstall() {
        boolean app_installed;
        try {
            m_MainAC.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    /**
     * Shows a title and message tip dialog. Pressing OK dismisses it and then starts the Facebook
     * login anyway, so the dialog informs the user but does not block the login.
     */
    void showFBAppInstallMsgDialog()
    {
        int nStyleId = XlUtil.GetResourceIdByName(m_MainAC, "style", "TipDialog");
        final Dialog dg = new Dialog(m_MainAC, nStyleId);
        dg.setCanceledOnTouchOutside(false);
        int nLayoutId = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_dialog");
        dg.setContentView(m_MainAC.getLayoutInflater().inflate(nLayoutId, null));

        TextView txtview = (TextView) dg.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_dialog_title"));
        txtview.setText(m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_fblogin_tip_title")));

        txtview = (TextView) dg.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_dialog_msg"));
        txtview.setText(m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_fblogin_tip_msg")));

        final Button btn = (Button) dg.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_dialog_okbtn"));
        btn.setText(m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_ok")));
        XlUtil.setBtnTouchEffect(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dg.dismiss();

                m_FacebookHandler.Login();
            }
        });
        dg.show();
    }

    /**
     * Lifecycle calls are forwarded only in Activity mode and when a listener owner exists; in
     * fragment mode nothing is forwarded from here.
     */
    public void onPause() {
        if (!m_bIsFragment && XlAccountAPI.m_Inst != null)
            XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_PAUSE);
    }

    public void onResume() {
        if (!m_bIsFragment && XlAccountAPI.m_Inst != null)
            XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_RESUME);
    }

    public void onStop() {
        if (!m_bIsFragment && XlAccountAPI.m_Inst != null)
            XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_STOP);
    }

    public void onStart() {
        if (!m_bIsFragment && XlAccountAPI.m_Inst != null)
            XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_START);
    }

    /**
     * Unlike the other social logins, this posts to kBaseURL with a body built by MakeURLContent,
     * using the Java_Post task type and API version "2". The others pass one URL from MakeURL to
     * the default task. The Google id goes under the FB_ID key, which carries the platform user id
     * for every platform.
     */
    void GoogleLogin()
    {
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "Google ID=" + m_GooglePlusHandler.m_GoogleID);
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "Google Token=" + (m_GooglePlusHandler.m_GoogleToken != null ? "***" : "null"));

        String url = XlAccountAPI.kBaseURL;
        Log.i(TAG, "GoogleLogin url: " + url);

        HashMap<String, String> mapPARAM = new HashMap<String, String>();	// 連線用變數
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM, "google");
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_FB_ID, m_GooglePlusHandler.m_GoogleID);
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_TOKEN, m_GooglePlusHandler.m_GoogleToken);
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "2");

        String strArg = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_LOGIN, mapPARAM);
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, strArg);
        //----------------------------------------------- Post -----------------------------------------------
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_google", null);
        @SuppressLint("StaticFieldLeak")
        XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_google");
                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result:" + result);
                boolean bResult = false;
                // The status starts as "-1", so the error dialog gets "-1" when the reply is empty
                // or is not valid JSON, and json stays null in those cases.
                String status = "-1";
                JSONObject json = null;

                if(result == null || result.length() == 0) {
                    bResult = false;
                }
                else {
                    try {
                        json = new JSONObject(result);
                        status = json.getString("status");
                        // Only the status "1" counts as success. Each getString below throws
                        // JSONException on a missing key, and the catch turns that into failure.
                        // Values saved before the missing key stay saved; for example, a missing
                        // retvar leaves id, name, password, token, age list and default server
                        // stored while the error dialog is shown.
                        if (status.equals("1")) {
                            bResult = true;
                            // 取得資料
                            JSONObject json_data = new JSONObject(json.getString("data"));
                            String strID = json_data.getString("id");
                            XlAccountAPI.SaveUserID(strID);
                            String strAccount = json_data.getString("account_name");
                            XlAccountAPI.SaveUserName(strAccount);
                            String strPassword = json_data.getString("password");
                            XlAccountAPI.SaveUserPassword(strPassword);
                            String strToken = json_data.getString("token");
                            XlAccountAPI.SetToken(strToken);
                            String showAgeList = json_data.getString("age_list");
                            XlAccountAPI.SetShowAgeList(showAgeList);
                            String defaultServer = json_data.getString("default_server");
                            XlAccountAPI.SetDefaultServer(defaultServer);

                            {
                                String retvar = json_data.getString("retvar");
                                XlAccountAPI.SetRetvarJSON(retvar);
                            }
                            // store
                            {
                                JSONArray arr = json_data.getJSONArray("iap_list");
                                XlAccountAPI.setIAPStoreList(arr);
                            }

                            // A social login records LOGIN_STATUS_ACCOUNTLOGIN after all account
                            // fields and the IAP list are stored.
                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            XlHttpLog.XlEvent_AccountMakeOk("google");
                            AppsFlyer.AppsFlyerEventAccountMakeOk("google");
                            JFBAppEvent.FBEventAccountMakeOk("google");
                            Firebase.EventAccountMakeOk("google");

                            // 判斷是否第一次註冊（成功註冊）
                            int nIsFirst = json_data.getInt("isfirst");
                            if (nIsFirst == 1 && XlAccountAPI.m_Inst != null)
                                XlAccountAPI.m_Inst.notifyOnRegisterProcessListener("google");

                        } else {
                            bResult = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bResult = false;
                    }
                }
                if (bResult) {
                    // With no listener owner, the account data stays saved but the screen stays
                    // open and nothing is notified.
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                        finish();
                    }
                } else {
                    // Failure leaves the screen open and shows the connection error dialog with
                    // the status and parsed reply.
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
                }
            }
        });

        task.execute(url, strArg);
    }

    /**
     * Sends the Facebook id and token stored by the handler as a social login with API version
     * "1". The whole URL comes from MakeURL and is handed to the default task. Reply handling
     * matches GoogleLogin, with "facebook" as the tag for analytics, trace and register
     * notifications.
     */
    void facebookLogin()
    {
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "FBID=" + m_FacebookHandler.m_FBID);
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "FBToken=" + (m_FacebookHandler.m_FBToken != null ? "***" : "null"));

        // APIs_Facebook_Login
        {
            HashMap<String, String> mapPARAM = new HashMap<String, String>();	// 連線用變數
            XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM, "facebook");
            XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_FB_ID, m_FacebookHandler.m_FBID);
            XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_TOKEN, m_FacebookHandler.m_FBToken);
            XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "1");

            String strArg = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, mapPARAM);
            if (XlUtil.DEBUG_LOG)
                Log.i(TAG, strArg);
            Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_facebook", null);
            @SuppressLint("StaticFieldLeak")
            XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC);
            task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
                @Override
                public void onCompleted(String result) {
                    Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_facebook");
                    if (XlUtil.DEBUG_LOG)
                        Log.i(TAG, result);
                    boolean bResult = false;
                    String status = "-1";
                    JSONObject json = null;

                    if(result == null || result.length() == 0) {
                        bResult = false;
                    }
                    else {
                        try {
                            json = new JSONObject(result);
                            status = json.getString("status");
                            if (status.equals("1")) {
                                bResult = true;
                                // 取得資料
                                JSONObject json_data = new JSONObject(json.getString("data"));
                                String strID = json_data.getString("id");
                                XlAccountAPI.SaveUserID(strID);
                                String strAccount = json_data.getString("account_name");
                                XlAccountAPI.SaveUserName(strAccount);
                                String strPassword = json_data.getString("password");
                                XlAccountAPI.SaveUserPassword(strPassword);
                                String strToken = json_data.getString("token");
                                XlAccountAPI.SetToken(strToken);
                                String showAgeList = json_data.getString("age_list");
                                XlAccountAPI.SetShowAgeList(showAgeList);
                                String defaultServer = json_data.getString("default_server");
                                XlAccountAPI.SetDefaultServer(defaultServer);

                                {
                                    String retvar = json_data.getString("retvar");
                                    XlAccountAPI.SetRetvarJSON(retvar);
                                }
                                // store
                                {
                                    JSONArray arr = json_data.getJSONArray("iap_list");
                                    XlAccountAPI.setIAPStoreList(arr);
                                }

                                XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                                XlHttpLog.XlEvent_AccountMakeOk("facebook");
                                AppsFlyer.AppsFlyerEventAccountMakeOk("facebook");
                                JFBAppEvent.FBEventAccountMakeOk("facebook");
                                Firebase.EventAccountMakeOk("facebook");

                                // 判斷是否第一次註冊（成功註冊）
                                int nIsFirst = json_data.getInt("isfirst");
                                if (nIsFirst == 1 && XlAccountAPI.m_Inst != null)
                                    XlAccountAPI.m_Inst.notifyOnRegisterProcessListener("facebook");

                            } else {
                                bResult = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            bResult = false;
                        }
                    }
                    if (bResult) {
                        if (XlAccountAPI.m_Inst != null) {
                            XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                            finish();
                        }
                    } else {
                        XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
                    }
                }
            });

            task.execute(strArg);
        }
    }

    /**
     * The Twitter token goes under the FB_ID key and the secret under the SOCIAL_TOKEN key. The
     * request and reply handling otherwise match facebookLogin, tagged "twitter".
     */
    void TwitterLoginAPI(String _sToken, String _sSecret)
    {
        if(XlUtil.DEBUG_LOG) Log.i(TAG, "Twitter Token = " + (_sToken != null ? "***" : "null"));
        if(XlUtil.DEBUG_LOG) Log.i(TAG, "Twitter Secret = " + (_sSecret != null ? "***" : "null"));

        HashMap<String, String> mapPARAM = new HashMap<String, String>();	// 連線用變數
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM, "twitter");
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_FB_ID, _sToken);
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_TOKEN, _sSecret);
		// The API version is "2" only for login type 0 and "1" otherwise. This must follow the branch
		// chosen in the Twitter click handler.
		if(XlAccountAPI.m_nTwitterLoginType==0)
			XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "2");
		else
			XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "1");

        String strArg = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, mapPARAM);
        if(XlUtil.DEBUG_LOG) Log.i(TAG, strArg);
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_twitter", null);
        @SuppressLint("StaticFieldLeak")
        XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_twitter");
                if(XlUtil.DEBUG_LOG) Log.i(TAG, result);
                boolean bResult = false;
                String status = "-1";
                JSONObject json = null;

                if(result == null || result.length() == 0) {
                    bResult = false;
                }
                else {
                    try {
                        json = new JSONObject(result);
                        status = json.getString("status");
                        if (status.equals("1")) {
                            bResult = true;
                            // 取得資料
                            JSONObject json_data = new JSONObject(json.getString("data"));
                            String strID = json_data.getString("id");
                            XlAccountAPI.SaveUserID(strID);
                            String strAccount = json_data.getString("account_name");
                            XlAccountAPI.SaveUserName(strAccount);
                            String strPassword = json_data.getString("password");
                            XlAccountAPI.SaveUserPassword(strPassword);
                            String strToken = json_data.getString("token");
                            XlAccountAPI.SetToken(strToken);
                            String showAgeList = json_data.getString("age_list");
                            XlAccountAPI.SetShowAgeList(showAgeList);
                            String defaultServer = json_data.getString("default_server");
                            XlAccountAPI.SetDefaultServer(defaultServer);

                            {
                                String retvar = json_data.getString("retvar");
                                XlAccountAPI.SetRetvarJSON(retvar);
                            }
                            // store
                            {
                                JSONArray arr = json_data.getJSONArray("iap_list");
                                XlAccountAPI.setIAPStoreList(arr);
                            }

                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            XlHttpLog.XlEvent_AccountMakeOk("twitter");
                            AppsFlyer.AppsFlyerEventAccountMakeOk("twitter");
                            JFBAppEvent.FBEventAccountMakeOk("twitter");
                            Firebase.EventAccountMakeOk("twitter");

                            // 判斷是否第一次註冊（成功註冊）
                            int nIsFirst = json_data.getInt("isfirst");
                            if (nIsFirst == 1 && XlAccountAPI.m_Inst != null)
                                XlAccountAPI.m_Inst.notifyOnRegisterProcessListener("twitter");

                        } else {
                            bResult = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bResult = false;
                    }
                }
                if (bResult) {
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                        finish();
                    }
                } else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
                }
            }
        });

        task.execute(strArg);
    }


    /**
     * Uses the Line handler's user id and its URL-encoded access token. The request and reply
     * handling otherwise match facebookLogin, tagged "line".
     */
    void LineLoginAPI()
    {
        if(XlUtil.DEBUG_LOG) Log.i(TAG, "Line UserId = " + m_Line.getUserId());
        if(XlUtil.DEBUG_LOG) Log.i(TAG, "Line AccessToken = " + (m_Line.getAccessTokenWithURLEncode() != null ? "***" : "null"));

        HashMap<String, String> mapPARAM = new HashMap<String, String>();	// 連線用變數
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM, "line");
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_FB_ID, m_Line.getUserId());
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_TOKEN, m_Line.getAccessTokenWithURLEncode());
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "1");

        String strArg = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, mapPARAM);
        if(XlUtil.DEBUG_LOG) Log.i(TAG, strArg);
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_line", null);
        @SuppressLint("StaticFieldLeak")
        XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_line");
                if(XlUtil.DEBUG_LOG) Log.i(TAG, result);
                boolean bResult = false;
                String status = "-1";
                JSONObject json = null;

                if(result == null || result.length() == 0) {
                    bResult = false;
                }
                else {
                    try {
                        json = new JSONObject(result);
                        status = json.getString("status");
                        if (status.equals("1")) {
                            bResult = true;
                            // 取得資料
                            JSONObject json_data = new JSONObject(json.getString("data"));
                            String strID = json_data.getString("id");
                            XlAccountAPI.SaveUserID(strID);
                            String strAccount = json_data.getString("account_name");
                            XlAccountAPI.SaveUserName(strAccount);
                            String strPassword = json_data.getString("password");
                            XlAccountAPI.SaveUserPassword(strPassword);
                            String strToken = json_data.getString("token");
                            XlAccountAPI.SetToken(strToken);
                            String showAgeList = json_data.getString("age_list");
                            XlAccountAPI.SetShowAgeList(showAgeList);
                            String defaultServer = json_data.getString("default_server");
                            XlAccountAPI.SetDefaultServer(defaultServer);

                            {
                                String retvar = json_data.getString("retvar");
                                XlAccountAPI.SetRetvarJSON(retvar);
                            }
                            // store
                            {
                                JSONArray arr = json_data.getJSONArray("iap_list");
                                XlAccountAPI.setIAPStoreList(arr);
                            }

                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            XlHttpLog.XlEvent_AccountMakeOk("line");
                            AppsFlyer.AppsFlyerEventAccountMakeOk("line");
                            JFBAppEvent.FBEventAccountMakeOk("line");
                            Firebase.EventAccountMakeOk("line");

                            // 判斷是否第一次註冊（成功註冊）
                            int nIsFirst = json_data.getInt("isfirst");
                            if (nIsFirst == 1 && XlAccountAPI.m_Inst != null)
                                XlAccountAPI.m_Inst.notifyOnRegisterProcessListener("line");

                        } else {
                            bResult = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bResult = false;
                    }
                }
                if (bResult) {
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                        finish();
                    }
                } else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
                }
            }
        });

        task.execute(strArg);
    }

    public void onDestroy(){

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult! RequestCode: " + requestCode + " ResultCode: " + resultCode);

        if (m_GooglePlusHandler != null)
            m_GooglePlusHandler.onActivityResult(requestCode, resultCode, data);

        if (m_FacebookHandler != null)
            m_FacebookHandler.onActivityResult(requestCode, resultCode, data);

        if (m_Twitter != null)
            m_Twitter.onActivityResult(requestCode, resultCode, data);

        if (m_Line != null)
            m_Line.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case XlAccountAPI.LOGIN_REQUEST_CODE:
            case XlAccountAPI.CREATE_REQUEST_CODE:
            case XlAccountAPI.RESULT_REQUEST_CODE:
            case XlAccountAPI.FASTIN_REQUEST_CODE:
            case XlAccountAPI.LINK_REQUEST_CODE:
            case XlAccountAPI.LOGINED_REQUEST_CODE: {
                // Any other result code keeps the startup screen open; for example, leaving the
                // register screen without success returns the user here.
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 快速建立新帳號
    public void FastinAccount(final Activity _ac) {
        try {
            // 連線資訊
            HashMap<String, String> mapPARAM = new HashMap<String, String>();	// 連線參數

            String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_CREATE_ACCOUNT_QUICKLY, mapPARAM);
            if (XlUtil.DEBUG_LOG)
                Log.i(TAG, url);
            Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_CREATE_ACCOUNT_QUICKLY], null);
            @SuppressLint("StaticFieldLeak")
            XlWebDataAsynTask task = new XlWebDataAsynTask(_ac);
            task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
                @Override
                public void onCompleted(String result) {
                    Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_CREATE_ACCOUNT_QUICKLY]);
                    if (XlUtil.DEBUG_LOG)
                        Log.i(TAG, result);
                    boolean bResult = false;
                    String status = "-1";
                    JSONObject json = null;

                    if(result == null || result.length() == 0) {
                        bResult = false;
                    }
                    else {
                        try {
                            json = new JSONObject(result);
                            status = json.getString("status");
                            if (status.equals("1")) {
                                bResult = true;
                                // 取得資料
                                JSONObject json_data = new JSONObject(json.getString("data"));
                                String strID = json_data.getString("id");
                                XlAccountAPI.SaveUserID(strID);
                                String strAccount = json_data.getString("account_name");
                                XlAccountAPI.SaveUserName(strAccount);
                                String strPassword = json_data.getString("password");
                                XlAccountAPI.SaveUserPassword(strPassword);
                                String strToken = json_data.getString("token");
                                XlAccountAPI.SetToken(strToken);
                                String showAgeList = json_data.getString("age_list");
                                XlAccountAPI.SetShowAgeList(showAgeList);
                                String defaultServer = json_data.getString("default_server");
                                XlAccountAPI.SetDefaultServer(defaultServer);

                                {
                                    String retvar = json_data.getString("retvar");
                                    XlAccountAPI.SetRetvarJSON(retvar);
                                }
                                // store
                                {
                                    JSONArray arr = json_data.getJSONArray("iap_list");
                                    XlAccountAPI.setIAPStoreList(arr);
                                }

                                // Quick accounts store LOGIN_STATUS_FASTLOGIN, while the social
                                // logins store LOGIN_STATUS_ACCOUNTLOGIN. A quick account always notifies the register listener,
                                // with no isfirst check.
                                XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_FASTLOGIN);

                                XlHttpLog.XlEvent_AccountMakeOk("fast");
                                AppsFlyer.AppsFlyerEventAccountMakeOk("fast");
                                JFBAppEvent.FBEventAccountMakeOk("fast");
                                Firebase.EventAccountMakeOk("fast");

                                if (XlAccountAPI.m_Inst != null)
                                    XlAccountAPI.m_Inst.notifyOnRegisterProcessListener("fast");

                            } else
                                bResult = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            bResult = false;
                        }
                    }

                    if (bResult) {
                        if (XlAccountAPI.m_Inst != null) {
                            XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                            finish();
                        }
                    } else {
                        // The error dialog uses the Activity passed in, not m_MainAC.
                        XlAccountAPI.showAPIConnectionErrDialog(_ac, status, json);
                    }
                }
            });

            task.execute(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 觸發至註冊頁
    void toRegisterView() {
        if (m_bIsFragment) {
            finish();
			if(XlAccountAPI.m_bIsAppCompatActivity)
				XlCreateAndroidxFragment.instanceView(m_MainAC, "");
			else
				XlCreateFragment.instanceView(m_MainAC, "");
        } else {
            Intent intent = new Intent(m_MainAC.getApplicationContext(), XlCreateActivity.class);
            m_MainAC.startActivityForResult(intent, XlAccountAPI.CREATE_REQUEST_CODE);
        }
    }

    // 觸發至登入頁
    void toLoginView() {
        if (m_bIsFragment) {
            finish();
            XlLoginFragment.instanceView(m_MainAC, "");
        } else {
            Intent intent = new Intent(m_MainAC.getApplicationContext(), XlLoginActivity.class);
            m_MainAC.startActivityForResult(intent, 6002);
        }
    }

    /**
     * No request is sent from this class; the web view handles the login through the Apple
     * redirect target.
     */
    void AppleLogin() {
        XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl(XlAccountAPI.METHOD_REDIR_TARGET_LOGIN_APPLE), XlWebViewImp.EUITYPE.LOGIN);
    }

    /**
     * Static entry point for a social login whose token was obtained elsewhere. It needs m_MainAC
     * from an earlier onCreate and returns silently without it. The platform name is used in the
     * request, the trace name and the analytics tags; for example, "abc" produces a trace called
     * the social-login method name plus "_abc". Reply handling matches the built-in social logins.
     */
    static void SocialLoginProcess(final String _kPlatform, String _id, String userToken, String extra) {
        if (m_MainAC == null)
            return;

        HashMap<String, String> mapPARAM = new HashMap<String, String>();	// 連線用變數
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM, _kPlatform);
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_FB_ID, _id);
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_TOKEN, userToken);
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "1");

        // Same request as the built-in social logins plus the bundle id argument, which carries the caller's
        // extra value.
        XlAccountAPI.MakeArg(mapPARAM, XlAccountAPI.METHOD_ARGUMENT_KEY_BUNDLEID, extra);

        String strArg = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, mapPARAM);
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, strArg);
        // The start and stop trace names are built from the same _kPlatform, which is final so
        // that the reply handler can read it.
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_" + _kPlatform, null);
        @SuppressLint("StaticFieldLeak")
        XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_LOGIN] + "_" + _kPlatform);
                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, result);
                boolean bResult = false;
                String status = "-1";
                JSONObject json = null;

                if(result == null || result.length() == 0) {
                    bResult = false;
                }
                else {
                    try {
                        json = new JSONObject(result);
                        status = json.getString("status");
                        if (status.equals("1")) {
                            bResult = true;
                            // 取得資料
                            JSONObject json_data = new JSONObject(json.getString("data"));
                            String strID = json_data.getString("id");
                            XlAccountAPI.SaveUserID(strID);
                            String strAccount = json_data.getString("account_name");
                            XlAccountAPI.SaveUserName(strAccount);
                            String strPassword = json_data.getString("password");
                            XlAccountAPI.SaveUserPassword(strPassword);
                            String strToken = json_data.getString("token");
                            XlAccountAPI.SetToken(strToken);
                            String showAgeList = json_data.getString("age_list");
                            XlAccountAPI.SetShowAgeList(showAgeList);
                            String defaultServer = json_data.getString("default_server");
                            XlAccountAPI.SetDefaultServer(defaultServer);

                            {
                                String retvar = json_data.getString("retvar");
                                XlAccountAPI.SetRetvarJSON(retvar);
                            }
                            // store
                            {
                                JSONArray arr = json_data.getJSONArray("iap_list");
                                XlAccountAPI.setIAPStoreList(arr);
                            }

                            XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);

                            XlHttpLog.XlEvent_AccountMakeOk(_kPlatform);
                            AppsFlyer.AppsFlyerEventAccountMakeOk(_kPlatform);
                            JFBAppEvent.FBEventAccountMakeOk(_kPlatform);
                            Firebase.EventAccountMakeOk(_kPlatform);

                            // 判斷是否第一次註冊（成功註冊）
                            int nIsFirst = json_data.getInt("isfirst");
                            if (nIsFirst == 1 && XlAccountAPI.m_Inst != null)
                                XlAccountAPI.m_Inst.notifyOnRegisterProcessListener(_kPlatform);

                        } else {
                            bResult = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bResult = false;
                    }
                }
                if (bResult) {
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
                        finish();
                    }
                } else {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
                }
            }
        });
        task.execute(strArg);
    }
}
