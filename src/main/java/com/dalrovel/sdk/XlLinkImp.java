/*
 * Runs an account-linking screen that ties the current user id and password either to a new typed
 * account and password or to a Facebook, Google, Twitter, Line or Apple login. onCreate inflates
 * the layout and stores the activity in a static field. onViewCreated must follow: it hides
 * buttons by XlAccountAPI flags and resource strings, wires every click, and registers callbacks
 * on the provider singletons. Each link request is built with MakeArg and MakeURLContent, posted
 * to kBaseURL through XlWebDataAsynTask, and on status "1" saves the returned account fields, sets
 * the login status and ends through the static finish(). Static finish() and SocialLinkProcess
 * share m_MainAC and m_bIsFragment, so they rely on the latest onCreate and onViewCreated.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.FacebookHandler;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.GooglePlusHandler;
import com.dalrovel.sdk.ibridge.JFBAppEvent;
import com.dalrovel.sdk.ibridge.LineSDK;
import com.dalrovel.sdk.ibridge.TwitterSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class XlLinkImp {
	static final String TAG = "XlLinkImp";

	/**
	 * Shared with the static finish() and SocialLinkProcess, and overwritten on every onCreate, so
	 * the most recently created screen is the one they act on.
	 */
	static Activity m_MainAC;
	/**
	 * Set in onViewCreated. It chooses the fragment or activity branch in finish, onBackPressed,
	 * onPause, onResume and toLoginedView.
	 */
	static boolean m_bIsFragment;

	/**
	 * Root view inflated in onCreate. Every findViewById in this class goes through it, so
	 * onViewCreated and LinkAccount need onCreate to have run first.
	 */
	View m_View;
	/**
	 * Filled by LinkAccount before the request is sent, and read again in its completion callback
	 * to store the typed credentials locally.
	 */
	String mLinkAccount = "";
	String mLinkPassword = "";
	/**
	 * The four provider handlers are singletons fetched in onViewCreated and stay null until then,
	 * which is why onActivityResult checks each one before forwarding.
	 */
	FacebookHandler m_FacebookHandler;
	GooglePlusHandler m_GooglePlusHandler;
	TwitterSDK m_Twitter;
	LineSDK m_Line;

	/**
	 * Two panels, of which onViewCreated, the create button and onBackPressed keep one visible and
	 * the other gone.
	 */
	LinearLayout m_Fastlayout;
	LinearLayout m_Sociallayout;
	/**
	 * Set to true when the create button swaps to the fast panel. onBackPressed reads it to swap
	 * back instead of leaving the screen.
	 */
	boolean m_bIsCreateView;

	String[] RequirePermissionList = new String[]{
	};

	/**
	 * Resets the create-view flag, stores the activity and keeps the screen on while linking. It
	 * returns the inflated root for the host activity or fragment to attach; wiring happens later
	 * in onViewCreated.
	 */
	public View onCreate(Activity ac, Bundle savedInstanceState){
		Log.i(TAG, "onCreate");
		m_bIsCreateView = false;
		m_MainAC = ac;

		m_MainAC.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		XlUtil.DisableFontScale(m_MainAC);

		// The layout id is looked up by name at run time. Inflating with a null root and
		// attachToRoot false leaves attaching to the caller.
		int layoutid = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_link_account");
		m_View = m_MainAC.getLayoutInflater().inflate(layoutid, null, false);

		return m_View;
	}

	/**
	 * Called after onCreate. It configures visibility from flags, then hooks each provider's
	 * button and result callback to the matching link method, and finally applies the requested
	 * orientation.
	 */
	public void onViewCreated(boolean bIsFragment){
		m_bIsFragment = bIsFragment;
		// In fragment mode the root loses its background and consumes every touch, returning true,
		// after hiding the keyboard, so taps on empty space dismiss the keyboard and go no
		// further.
		if(m_bIsFragment) {
			LinearLayout myLayout = (LinearLayout)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xl_la_rootview"));
			myLayout.setBackground(null);
			myLayout.setClickable(true);
			myLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					XlUtil.hideSoftKeyboard(m_MainAC, m_View);
					return true;
				}
			});
		}

		TextView link_id = (TextView)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_link_id"));
		// x_hello_msg is a format string that receives the current user id as its argument; this
		// lookup uses the overload that also takes the package name.
		link_id.setText( m_MainAC.getString(
				XlUtil.GetResourceIdByName(m_MainAC, m_MainAC.getPackageName(), "string", "x_hello_msg"),
				XlAccountAPI.GetUserID()));

		// The XlUtil filters restrict what can be typed; LinkAccount still checks the 6 to 15
		// length range itself.
		EditText x_user = (EditText)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_username"));
		x_user.setFilters(XlUtil.GetAccountInputFilter());
		EditText x_pw = (EditText)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_password"));
		x_pw.setFilters(XlUtil.GetPasswordInputFilter());
		EditText x_pw2 = (EditText)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_password_confirm"));
		x_pw2.setFilters(XlUtil.GetPasswordInputFilter());

		// Needs m_View from onCreate, because the link button is found through it.
		ClickListener();

		m_Fastlayout = (LinearLayout)m_View.findViewById(
				XlUtil.GetResourceIdByName(m_MainAC, "id", "xlfastinlinklayout"));
		m_Sociallayout = (LinearLayout)m_View.findViewById(
				XlUtil.GetResourceIdByName(m_MainAC, "id", "xlsociallinklayout"));
		// The fast panel is the default. If the xlhide_fast_binding string exists (id not 0) and
		// parses to 1, the social panel is shown instead; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		m_Fastlayout.setVisibility(View.VISIBLE);
		m_Sociallayout.setVisibility(View.GONE);
		int hide_fast_binding = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_fast_binding");
		if ( hide_fast_binding != 0 ){
			int nHide = Integer.parseInt(m_MainAC.getResources().getString(hide_fast_binding));
			Log.i(TAG, "xlhide_fast_binding "+nHide);
			if (nHide == 1){
				m_Fastlayout.setVisibility(View.GONE);
				m_Sociallayout.setVisibility(View.VISIBLE);
			}
		}

		// Every button below follows the same rule on its XlAccountAPI flag: 2 hides it outright,
		// 0 defers to an optional resource string where "1" hides it, and any other value leaves
		// it shown. For example m_facebook 0 with xlhide_fb_login "1" hides the Facebook button,
		// while m_facebook 1 shows it whatever the resource says.
		if(XlAccountAPI.m_xplus == 2){
			//隱藏掉一般註冊頁面
			Button createBtn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xlcreate"));
			createBtn.setVisibility(View.GONE);
			Log.i(TAG, "xlhide_register_login v2url disable");
		}
		else if(XlAccountAPI.m_xplus == 0){
			int hide_register_login = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_register_login");
			if ( hide_register_login != 0 ){
				int nHide = Integer.parseInt(m_MainAC.getResources().getString(hide_register_login));
				Log.i(TAG, "xlhide_register_login "+nHide);
				if (nHide == 1){
					//隱藏掉一般註冊頁面
					Button createBtn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xlcreate"));
					createBtn.setVisibility(View.GONE);
				}
			}
		}

		// Hiding only changes visibility; the click listener is still attached further down.
		if(XlAccountAPI.m_facebook == 2){
			Button fbbtn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xlfblink"));
			fbbtn.setVisibility(View.GONE);
		}
		else if( XlAccountAPI.m_facebook == 0 ){
			int hide_fb_login = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_fb_login");
			if ( hide_fb_login != 0 ) {
				int nHide = Integer.parseInt(m_MainAC.getResources().getString(hide_fb_login));
				Log.i(TAG, "xlhide_fb_login "+nHide);
				if (nHide == 1){
					//隱藏掉臉書登入按鈕
					Button fbbtn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xlfblink"));
					fbbtn.setVisibility(View.GONE);
				}
			}
		}

		if(XlAccountAPI.m_google == 2){
			Button gpbtn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xlgplink"));
			gpbtn.setVisibility(View.GONE);
		}
		else if( XlAccountAPI.m_google == 0 ){
			int hide_gp_login = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_gp_login");
			if ( hide_gp_login != 0 ){
				int nHide = Integer.parseInt(m_MainAC.getResources().getString(hide_gp_login));
				Log.i(TAG, "xlhide_gp_login " + nHide);
				if (nHide == 1) {
					//隱藏掉google登入按鈕
					Button gpbtn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xlgplink"));
					gpbtn.setVisibility(View.GONE);
				}
			}
		}

		if(XlAccountAPI.m_twitter == 2){
			Button twbtn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xltwitterlink"));
			twbtn.setVisibility(View.GONE);
		}
		else if( XlAccountAPI.m_twitter == 0 ){
			int hide_twitter_login = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_twitter_login");
			if ( hide_twitter_login != 0 ){
				int nHide = Integer.parseInt(m_MainAC.getResources().getString(hide_twitter_login));
				Log.i(TAG, "xlhide_twitter_login "+nHide);
				if (nHide == 1){
					//隱藏掉twitter登入按鈕
					Button twbtn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xltwitterlink"));
					twbtn.setVisibility(View.GONE);
				}
			}
		}

		// Same flag rule as the other providers, though this branch logs at debug level rather
		// than info.
		if( XlAccountAPI.m_line == 2 ) {
			Button linebtn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xllinelink"));
			linebtn.setVisibility(View.GONE);
		}
		else if( XlAccountAPI.m_line == 0 ) {
			int hide_line_login = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_line_login");
			if (hide_line_login != 0) {
				int nHide = Integer.parseInt(m_MainAC.getResources().getString(hide_line_login));
				Log.d(TAG, "xlhide_line_login " + nHide);
				if (nHide == 1) {
					//隱藏掉line登入按鈕
					Button linebtn = (Button) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xllinelink"));
					linebtn.setVisibility(View.GONE);
				}
			}
		}

		if(XlAccountAPI.m_apple == 2){
			Button applebtn = (Button) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xlapplelink"));
			applebtn.setVisibility(View.GONE);
		}
		else if( XlAccountAPI.m_apple == 0 ){
			int hide_apple_login = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlhide_apple_login");
			if (hide_apple_login != 0) {
				int nHide = Integer.parseInt(m_MainAC.getResources().getString(hide_apple_login));
				Log.i(TAG, "xlhide_apple_login " + nHide);
				if (nHide == 1) {
					//隱藏掉apple登入按鈕
					Button applebtn = (Button) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xlapplelink"));
					applebtn.setVisibility(View.GONE);
				}
			}
		}


		// The handler singleton is given this screen's button. A click records the attempt with
		// four analytics channels before starting the Facebook login.
		m_FacebookHandler = FacebookHandler.getInstance(m_MainAC);
		int fblinkbtn = XlUtil.GetResourceIdByName(m_MainAC, "id", "xlfblink");
		m_FacebookHandler.m_FBLoginBtn = (Button) m_View.findViewById(fblinkbtn);
		m_FacebookHandler.m_FBLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				JFBAppEvent.FBEventAccountMakeTry("facebook");
				AppsFlyer.AppsFlyerEventAccountMakeTry("facebook");
				XlHttpLog.XlEvent_AccountMakeTry("facebook");
				Firebase.EventAccountMakeTry("facebook");

				m_FacebookHandler.Login();
			}
		});
		XlUtil.setBtnTouchEffect(m_FacebookHandler.m_FBLoginBtn);
		// Only the "FBLogin" event triggers the link; facebookLoginLink then reads the id and
		// token stored on the handler.
		m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener(){
			@Override
			public void onEventCall(String EventName, Object...args){
				if (EventName.contentEquals("FBLogin")){
					facebookLoginLink();
				}
			}
		});


		// The token callback ignores its Token argument; GoogleLoginLink reads m_GoogleID and
		// m_GoogleToken from the handler instead.
		m_GooglePlusHandler = GooglePlusHandler.getInstance(m_MainAC);
		int googlelinkbtn = XlUtil.GetResourceIdByName(m_MainAC, "id", "xlgplink");
		m_GooglePlusHandler.mSignInButton = (Button) m_View.findViewById(googlelinkbtn);
		m_GooglePlusHandler.mSignInButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				JFBAppEvent.FBEventAccountMakeTry("google");
				AppsFlyer.AppsFlyerEventAccountMakeTry("google");
				XlHttpLog.XlEvent_AccountMakeTry("google");
				Firebase.EventAccountMakeTry("google");

				m_GooglePlusHandler.googleSignInApi();
			}
		});
		XlUtil.setBtnTouchEffect(m_GooglePlusHandler.mSignInButton);
		m_GooglePlusHandler.setOnGetTokenListener(new GooglePlusHandler.OnGetTokenListener(){
			@Override
			public void onCompleted(String Token){
				GoogleLoginLink();
			}
		});


		m_Twitter = TwitterSDK.getInstance(m_MainAC);
		int linktwitterbtn = XlUtil.GetResourceIdByName(m_MainAC, "id", "xltwitterlink");
		m_Twitter.m_TwitterButton = (Button) m_View.findViewById(linktwitterbtn);
		m_Twitter.m_TwitterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				JFBAppEvent.FBEventAccountMakeTry("twitter");
				AppsFlyer.AppsFlyerEventAccountMakeTry("twitter");
				XlHttpLog.XlEvent_AccountMakeTry("twitter");
				Firebase.EventAccountMakeTry("twitter");

				// m_nTwitterLoginType picks the flow: 0 calls LoginV2, 1 calls Login, and 2 opens
				// a web view on the Twitter redirect URL with the LINK UI type. Any other value
				// records the attempt and does nothing more.
				if (XlAccountAPI.m_nTwitterLoginType == 0) {
					m_Twitter.LoginV2();
				} else if (XlAccountAPI.m_nTwitterLoginType == 1) {
					m_Twitter.Login();
				} else if (XlAccountAPI.m_nTwitterLoginType == 2) {
					String cbURL = XlAccountAPI.getMobileRedirUrl(XlAccountAPI.METHOD_REDIR_TARGET_LOGIN_TWITTER);	//取回調網址

					XlAccountAPI.OpenWebView(
							cbURL,
							XlWebViewImp.EUITYPE.LINK);
				}
			}
		});
		XlUtil.setBtnTouchEffect(m_Twitter.m_TwitterButton);
		m_Twitter.setOnEventListener(new TwitterSDK.OnEventListener(){
			@Override
			public void onEventCall(String EventName, Object...args){
				// For success, args[0] is the token and args[1] the secret, both cast to String;
				// fewer arguments would throw. No action is taken on "TwitterLoginFail" here.
				if (EventName.contentEquals("TwitterLoginSuccess")){
					String twitterToken = (String)args[0];
					String twitterSecret = (String)args[1];
					TwitterLoginLinkAPI(twitterToken, twitterSecret);
				}
				else if (EventName.contentEquals("TwitterLoginFail")){
				}
			}
		});

		// On "LineLoginSuccess" the link call reads the user id and URL-encoded token back from
		// the Line singleton.
		m_Line = LineSDK.getInstance(m_MainAC);
		int linelinkbtn = XlUtil.GetResourceIdByName(m_MainAC, "id", "xllinelink");
		m_Line.m_LineButton = (Button) m_View.findViewById(linelinkbtn);
		m_Line.m_LineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				JFBAppEvent.FBEventAccountMakeTry("line");
				AppsFlyer.AppsFlyerEventAccountMakeTry("line");
				XlHttpLog.XlEvent_AccountMakeTry("line");
				Firebase.EventAccountMakeTry("line");

				m_Line.Login();
			}
		});
		XlUtil.setBtnTouchEffect(m_Line.m_LineButton);
		m_Line.setOnEventListener(new LineSDK.OnEventListener(){
			@Override
			public void onEventCall(String EventName, Object...args){
				if (EventName.contentEquals("LineLoginSuccess")){
					LineLoginLinkAPI();
				}
			}
		});

		//================================================================
		final Button applebtn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xlapplelink"));
		applebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				XlHttpLog.XlEvent_AccountMakeTry("apple");
				AppsFlyer.AppsFlyerEventAccountMakeTry("apple");
				JFBAppEvent.FBEventAccountMakeTry("apple");
				Firebase.EventAccountMakeTry("apple");

				AppleLoginLink();
			}
		});
		XlUtil.setBtnTouchEffect(applebtn);

		// Switches to the fast panel and marks the create view, so the next back press returns to
		// the social panel instead of closing.
		final Button btn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xlcreate"));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_Fastlayout.setVisibility(View.VISIBLE);
				m_Sociallayout.setVisibility(View.GONE);
				m_bIsCreateView = true;
			}
		});
		XlUtil.setBtnTouchEffect(btn);

		ImageButton btn_back = (ImageButton)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_back"));
		// Layouts without an x_back button skip the click listener.
		if(btn_back != null) {
			btn_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
		XlUtil.setBtnTouchEffect(btn_back);

		XlUtil.configRequestedOrientation(m_MainAC);

		Log.i(TAG, "create done");
		return;
	}

	/**
	 * Static so the asynchronous callbacks can close the screen through the class. It always
	 * resets auto-login to the default mode first. In fragment mode it hides the keyboard against
	 * the fragment's view and finishes the fragment singleton; if that singleton is null, nothing
	 * is closed.
	 */
	public static void finish(){
		XlAccountAPI.SetAutoLoginMode(XlAccountAPI.AUTOLOGIN_MODE_DEFAULT);

		if (m_bIsFragment){
			if(XlLinkFragment.getInstance() != null) {
				XlUtil.hideSoftKeyboard(m_MainAC, XlLinkFragment.getInstance().getView());
				XlLinkFragment.getInstance().finish();
			}
		}else{
			m_MainAC.finish();
		}
	}

	/**
	 * A back press in the create view only swaps the panels back and returns. For example, after
	 * tapping create, one back shows the social panel and a second back leaves.
	 */
	public void onBackPressed(){
		Log.i(TAG, "onBackPressed");

		if (m_bIsCreateView) {
			m_Fastlayout.setVisibility(View.GONE);
			m_Sociallayout.setVisibility(View.VISIBLE);
			m_bIsCreateView = false;
			return;
		}

		// The link auto-login mode reports login_cancel. Any other mode in fragment mode shows the
		// logged-in view first.
		if (XlAccountAPI.GetAutoLoginMode() != XlAccountAPI.AUTOLOGIN_MODE_LINK){
			if (m_bIsFragment)
				toLoginedView();
		}
		else{
			XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_LOGIN_CANCEL);
		}
		// Runs in both branches. After toLoginedView has shown the logged-in fragment, this link
		// screen still closes.
		finish();
	}

	/**
	 * Permission results go straight to XlUtil; the screen itself keeps no permission state.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Lifecycle events are forwarded only in activity mode: LC_PAUSE and LC_RESUME.
	 */
	public void onPause(){
		// The listener is notified only when XlAccountAPI has an instance.
		if ( !m_bIsFragment && (XlAccountAPI.m_Inst != null) )
			XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_PAUSE);
	}

	public void onResume(){
		if ( !m_bIsFragment && (XlAccountAPI.m_Inst != null) )
			XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_RESUME);
	}

	public void onStart(){
	}

	public void onStop(){

	}

	public void onDestroy(){
	}



	/**
	 * Each created provider handler sees every result first, so SDK sign-in results are processed
	 * whatever the code. Afterwards the screen closes only for the six listed request codes
	 * combined with RESULT_OK; other codes and results leave it open.
	 */
	public void onActivityResult(int RequestCode, int nResultCode, Intent data){
		Log.i(TAG, "onActivityResult RequestCode="+
				Integer.toString(RequestCode)+
				" nResultCode="+nResultCode);

		if (m_GooglePlusHandler != null)
			m_GooglePlusHandler.onActivityResult(RequestCode, nResultCode, data);
		if (m_FacebookHandler != null)
			m_FacebookHandler.onActivityResult(RequestCode, nResultCode, data);
		if (m_Twitter != null)
			m_Twitter.onActivityResult(RequestCode, nResultCode, data);
		if (m_Line != null)
			m_Line.onActivityResult(RequestCode, nResultCode, data);

		switch(RequestCode){
			case XlAccountAPI.LOGIN_REQUEST_CODE:
			case XlAccountAPI.CREATE_REQUEST_CODE:
			case XlAccountAPI.RESULT_REQUEST_CODE:
			case XlAccountAPI.FASTIN_REQUEST_CODE:
			case XlAccountAPI.LINK_REQUEST_CODE:
			case XlAccountAPI.LOGINED_REQUEST_CODE:
			{
				if (nResultCode == Activity.RESULT_OK){
					finish();
				}
			}
			break;
		}
	}

	/**
	 * Binds the link button to LinkAccount; it must run after onCreate so m_View exists.
	 */
	void ClickListener(){
		final Button btn = (Button)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_LinkBtn"));
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				LinkAccount();
			}
		});
		XlUtil.setBtnTouchEffect(btn);
	}

	/**
	 * Checks run in a fixed order: account length, then password length, then the confirmation.
	 * The first failure shows its message and returns without any request. Lengths are
	 * String.length counts, 6 to 15 inclusive, so "abc12" (5) fails with x_err_ac, while
	 * "player01" with password "secret1" and confirmation "secret2" fails with x_err_cpw.
	 */
	void LinkAccount(){
		EditText user = (EditText) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_username"));
		mLinkAccount = user.getText().toString();

		EditText pw = (EditText)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_password"));
		mLinkPassword = pw.getText().toString();

		EditText cpw = (EditText)m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_password_confirm"));
		String cPassword = cpw.getText().toString();

		if (mLinkAccount.length() < 6 || mLinkAccount.length() > 15){
			String msg = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_err_ac"));
			XlUtil.GetDialog(m_MainAC, "", msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					})
					.show();

			return;
		}

		if (mLinkPassword.length() < 6 || mLinkPassword.length() > 15){
			String msg = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_err_pw"));
			XlUtil.GetDialog(m_MainAC, "", msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					})
					.show();

			return;
		}

		if (cPassword.equals(mLinkPassword) == false){
			Log.i(TAG, "LinkAccount deny");
			String msg = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_err_cpw"));
			XlUtil.GetDialog(m_MainAC, "", msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					})
					.show();
			return;
		}

		Log.i(TAG, "LinkAccount allow ");

		// The current id and password go with the new account and password. The request is
		// METHOD_MAPPING, the same index used for the trace name.
		HashMap<String, String> DataPack = new HashMap<>();
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_ACCOUNT, mLinkAccount);
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_NEW_PASSWORD, mLinkPassword);

		// The request is posted to kBaseURL with a Java_Post task, and the form content is built
		// for the METHOD_MAPPING method.
		String strURL = XlAccountAPI.kBaseURL;
		String data = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_MAPPING, DataPack);
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, data);


		XlWebDataAsynTask webData = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		webData.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){
			@Override
			public void onCompleted(String response){
				// Stops the trace started just before execute, using the same name so the two
				// calls pair.
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_MAPPING]);
				if (XlUtil.DEBUG_LOG)
					Log.i(TAG, response);

				// status starts as "-1". An empty or null response, or a JSON parse error,
				// therefore reaches the error dialog with "-1" and whatever json was parsed.
				boolean success = false;
				String status = "-1";
				JSONObject json = null;
				if (response == null || response.length() == 0){
				}
				else{
					try {
						json = new JSONObject(response);
						status = json.getString("status");

						if (status.equals("1")) {
							// The typed credentials are stored locally first; the server's id,
							// name, password, token and settings then replace the current account.
							// A missing key throws into the catch, leaving success false while
							// earlier saves remain.
							XlUtil.SavePassword(m_MainAC, mLinkAccount, mLinkPassword);
							JSONObject data = new JSONObject(json.getString("data"));
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
							XlAccountAPI.SetShowAgeList(data.getString("age_list"));
							XlAccountAPI.SetDefaultServer(data.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
							XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));
							// The account login status is set only after every field has been saved.
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
							success = true;
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}

				// If the activity is already finishing, the success notice and finish happen at
				// once without a dialog; otherwise they wait for OK. Both paths require
				// XlAccountAPI.m_Inst, and without it nothing is notified and the screen stays.
				if (success){
					if (m_MainAC.isFinishing()){
						if (XlAccountAPI.m_Inst != null) {
							XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
							m_MainAC.setResult(Activity.RESULT_OK);
							XlLinkImp.finish();
						}
					} else {
						String msg = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_link_account_ok"));
						XlUtil.GetDialog(m_MainAC, "", msg)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int i) {
										if (XlAccountAPI.m_Inst != null) {
											XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
											m_MainAC.setResult(Activity.RESULT_OK);
											XlLinkImp.finish();
										}
									}
								}).show();
					}

				}
				else{
					// The error dialog receives the status string and parsed JSON, which may be
					// null when the body was empty or unparseable.
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
				}
			}
		});

		// The trace starts right before execute so it spans the network round trip.
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_MAPPING],null);
		webData.execute(strURL, data);
	}

	// checks whether the Facebook app is installed
	boolean checkFBAppInstall(){
		// Stays false unless the package lookup succeeds; a missing package throws
		// NameNotFoundException, which is caught.
		boolean bHaveFBApp = false;
		try{
			m_MainAC.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			bHaveFBApp = true;
		}
		catch( PackageManager.NameNotFoundException e ) {
		}
		return bHaveFBApp;
	}

	/**
	 * Builds a TipDialog-styled dialog from the x_dialog layout that ignores outside touches. OK
	 * first dismisses the dialog and then starts the Facebook login.
	 */
	void showFBAppInstallMsgDialog(){
		int style = XlUtil.GetResourceIdByName(m_MainAC, "style", "TipDialog");
		final Dialog dg = new Dialog(m_MainAC, style);
		dg.setCanceledOnTouchOutside(false);

		int layout = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_dialog");
		LayoutInflater inflater = m_MainAC.getLayoutInflater();
		View dialogLayout = inflater.inflate(layout, null);
		dg.setContentView(dialogLayout);

		TextView title = (TextView)dg.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_dialog_title"));
		title.setText(
				m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_fblogin_tip_title"))
		);

		TextView msg = (TextView)dg.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_dialog_msg"));
		msg.setText(
				m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_fblogin_tip_msg"))
		);

		Button okbtn = (Button)dg.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_dialog_okbtn"));
		okbtn.setText(
				m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_ok"))
		);

		okbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dg.dismiss();
				m_FacebookHandler.Login();
			}
		});
		XlUtil.setBtnTouchEffect(okbtn);

		dg.show();
		return;
	}

	/**
	 * Links the Google account through METHOD_SOCIAL_MAPPING, with the user id as the social id.
	 * The API version is "2" here, while Facebook and Line send "1".
	 */
	void GoogleLoginLink() {
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "Google ID=" + m_GooglePlusHandler.m_GoogleID);
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "Google Token=" + m_GooglePlusHandler.m_GoogleToken);

		String strURL = XlAccountAPI.kBaseURL;
		Log.d(TAG, "GoogleLoginLink url: "+strURL);
		// set post data to web
		HashMap<String, String> DataPack = new HashMap<>();
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());

		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM, "google");
		// The social id and token come from fields the Google handler filled during sign-in.
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_ID, m_GooglePlusHandler.m_GoogleID); //useId
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_TOKEN, m_GooglePlusHandler.m_GoogleToken); //token

		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "2");
		String data = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, DataPack);
		if(XlUtil.DEBUG_LOG)
			Log.i(TAG, data);

		// The trace name is the METHOD_SOCIAL_MAPPING entry plus "_google"; the stop call in the
		// callback must build the same string.
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_google",null);
		XlWebDataAsynTask webData = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		webData.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){
			@Override
			public void onCompleted(String response){
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_google");
				if (XlUtil.DEBUG_LOG)
					Log.i(TAG, "Result:"+response);

				boolean success = false;
				String status = "-1";
				JSONObject json = null;
				if (response == null || response.length() == 0){
				}
				else{
					try {
						json = new JSONObject(response);
						status = json.getString("status");

						if (status.equals("1")) {
							JSONObject data = new JSONObject(json.getString("data"));
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
							XlAccountAPI.SetShowAgeList(data.getString("age_list"));
							XlAccountAPI.SetDefaultServer(data.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
							XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));

							// Login status and the four success events are recorded before isfirst
							// is read. A missing isfirst throws after these, so the error dialog
							// still shows.
							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
							XlHttpLog.XlEvent_AccountMakeOk("google");
							AppsFlyer.AppsFlyerEventAccountMakeOk("google");
							JFBAppEvent.FBEventAccountMakeOk("google");
							Firebase.EventAccountMakeOk("google");

							// isfirst equal to 1 also fires the register listener with the
							// platform name, before the confirmation dialog appears.
							int isFirst = data.getInt("isfirst");
							if ( (isFirst == 1) && (XlAccountAPI.m_Inst != null) )
								XlAccountAPI.m_Inst.notifyOnRegisterProcessListener("google");

							success = true;
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				// Unlike LinkAccount, the social paths always show the confirmation dialog, with
				// no isFinishing check.
				if (success){
					String msg = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", msg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialogInterface, int i){
									if (XlAccountAPI.m_Inst != null) {
										XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
										m_MainAC.setResult(Activity.RESULT_OK);
										XlLinkImp.finish();
									}
								}
							})
							.show();
				}
				else{
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
				}
			}
		});
		webData.execute(strURL, data);
		return;
	}


	/**
	 * Same request and response handling as GoogleLoginLink, but with platform "facebook", API
	 * version "1" and the id and token held by the Facebook handler.
	 */
	void facebookLoginLink(){
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "FBID="+m_FacebookHandler.m_FBID);
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "FBToken="+m_FacebookHandler.m_FBToken);

		HashMap<String, String> DataPack = new HashMap<>();
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());

		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM, "facebook");
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_ID, m_FacebookHandler.m_FBID); //useId
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_TOKEN, m_FacebookHandler.m_FBToken); //token

		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "1");
		String strURL = XlAccountAPI.kBaseURL;
		String data = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, DataPack);
		if(XlUtil.DEBUG_LOG)
			Log.i(TAG, data);

		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_facebook",null);
		XlWebDataAsynTask webData = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		webData.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){
			@Override
			public void onCompleted(String response){
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_facebook");
				if (XlUtil.DEBUG_LOG)
					Log.i(TAG, response);

				boolean success = false;
				String status = "-1";
				JSONObject json = null;
				if (response == null || response.length() == 0){
				}
				else{
					try {
						json = new JSONObject(response);
						status = json.getString("status");

						if (status.equals("1")) {
							JSONObject data = new JSONObject(json.getString("data"));
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
							XlAccountAPI.SetShowAgeList(data.getString("age_list"));
							XlAccountAPI.SetDefaultServer(data.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
							XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));

							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
							XlHttpLog.XlEvent_AccountMakeOk("facebook");
							AppsFlyer.AppsFlyerEventAccountMakeOk("facebook");
							JFBAppEvent.FBEventAccountMakeOk("facebook");
							Firebase.EventAccountMakeOk("facebook");

							int isFirst = data.getInt("isfirst");
							if ( (isFirst == 1) && (XlAccountAPI.m_Inst != null) )
								XlAccountAPI.m_Inst.notifyOnRegisterProcessListener("facebook");

							success = true;
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				if (success){
					String msg = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", msg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialogInterface, int i){
									if (XlAccountAPI.m_Inst != null){
										XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
										m_MainAC.setResult(Activity.RESULT_OK);
										XlLinkImp.finish();
									}

								}
							})
							.show();
				}
				else{
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
				}
			}
		});
		webData.execute(strURL, data);
		return;
	}

	/**
	 * Twitter fills the social id with the token and the social token with the secret.
	 */
	void TwitterLoginLinkAPI(final String twitterToken, final String twitterSecret){
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "Twitter Token = " + twitterToken );
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "Twitter Secret = " + twitterSecret );

		HashMap<String, String> DataPack = new HashMap<>();
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());

		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM, "twitter");
		// The token and secret go into the social id and token slots that the other providers use
		// for user id and access token.
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_ID, twitterToken); 	 //useId
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_TOKEN, twitterSecret); //token

		// Login type 0 sends API version "2"; every other type sends "1".
		if( XlAccountAPI.m_nTwitterLoginType == 0 )
			XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "2");//twitter
		else
			XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "1");//twitter
		String strURL = XlAccountAPI.kBaseURL;
		String data = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, DataPack);
		if(XlUtil.DEBUG_LOG)
			Log.i(TAG, data);

		// The trace is named with the "_twitter" suffix; start and stop must use the same name.
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_twitter",null);
		XlWebDataAsynTask webData = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		webData.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){
			@Override
			public void onCompleted(String response){
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_twitter");
				if (XlUtil.DEBUG_LOG)
					Log.i(TAG, response);

				boolean success = false;
				String status = "-1";
				JSONObject json = null;
				if (response == null || response.length() == 0){
				}
				else{
					try {
						json = new JSONObject(response);
						status = json.getString("status");

						if (status.equals("1")) {
							JSONObject data = new JSONObject(json.getString("data"));
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
							XlAccountAPI.SetShowAgeList(data.getString("age_list"));
							XlAccountAPI.SetDefaultServer(data.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
							XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));

							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
							XlHttpLog.XlEvent_AccountMakeOk("twitter");
							AppsFlyer.AppsFlyerEventAccountMakeOk("twitter");
							JFBAppEvent.FBEventAccountMakeOk("twitter");
							Firebase.EventAccountMakeOk("twitter");

							int isFirst = data.getInt("isfirst");
							if ( (isFirst == 1) && (XlAccountAPI.m_Inst != null) )
								XlAccountAPI.m_Inst.notifyOnRegisterProcessListener("twitter");

							success = true;
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				if (success){
					String msg = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", msg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialogInterface, int i){
									if (XlAccountAPI.m_Inst != null){
										XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
										m_MainAC.setResult(Activity.RESULT_OK);
										XlLinkImp.finish();
									}
								}
							})
							.show();
				}
				else{
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
				}
			}
		});
		webData.execute(strURL, data);
		return;
	}

	/**
	 * Links the Line login. The access token is sent in its URL-encoded form as the social token,
	 * with API version "1".
	 */
	void LineLoginLinkAPI() {
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "Line UserId = " + m_Line.getUserId());
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "Line AccessToken = " + m_Line.getAccessTokenWithURLEncode());

		HashMap<String, String> DataPack = new HashMap<>();
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());

		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM, "line");
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_ID, m_Line.getUserId());                //useId
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_TOKEN, m_Line.getAccessTokenWithURLEncode()); //token

		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "1");//line

		String strURL = XlAccountAPI.kBaseURL;
		String data = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, DataPack);
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, data);

		// Trace name uses the "_line" suffix, matching the stop call in the completion callback.
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING] + "_line",null);
		XlWebDataAsynTask webData = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		webData.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String response) {
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING] + "_line");
				if (XlUtil.DEBUG_LOG)
					Log.i(TAG, response);

				boolean success = false;
				String status = "-1";
				JSONObject json = null;
				if (response == null || response.length() == 0) {
				} else {
					try {
						json = new JSONObject(response);
						status = json.getString("status");

						if (status.equals("1")) {
							JSONObject data = new JSONObject(json.getString("data"));
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
							XlAccountAPI.SetShowAgeList(data.getString("age_list"));
							XlAccountAPI.SetDefaultServer(data.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
							XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));

							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
							XlHttpLog.XlEvent_AccountMakeOk("line");
							AppsFlyer.AppsFlyerEventAccountMakeOk("line");
							JFBAppEvent.FBEventAccountMakeOk("line");
							Firebase.EventAccountMakeOk("line");

							int isFirst = data.getInt("isfirst");
							if ((isFirst == 1) && (XlAccountAPI.m_Inst != null))
								XlAccountAPI.m_Inst.notifyOnRegisterProcessListener("line");

							success = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (success) {
					String msg = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", msg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									if (XlAccountAPI.m_Inst != null) {
										XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
										m_MainAC.setResult(Activity.RESULT_OK);
										XlLinkImp.finish();
									}
								}
							})
							.show();
				} else {
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
				}
			}
		});
		webData.execute(strURL, data);
		return;
	}

	/**
	 * Fragment mode swaps in the logged-in fragment with an empty second argument. Activity mode
	 * starts XlLoginedActivity for a result with request code 6005.
	 */
	void toLoginedView(){

		if(m_bIsFragment)
			XlLoginedFragment.instanceView(m_MainAC, "");
		else{
			Intent intent = new Intent(m_MainAC.getApplicationContext(), XlLoginedActivity.class);
			m_MainAC.startActivityForResult(intent, 6005);
		}
	}

	//====================================================================
	// sign in with apple part
	//====================================================================
	void AppleLoginLink(){
		// Opens the Apple redirect URL in a LINK web view; no response handling happens in this
		// method.
		String cbURL = XlAccountAPI.getMobileRedirUrl(XlAccountAPI.METHOD_REDIR_TARGET_LOGIN_APPLE);	//取回調網址

		XlAccountAPI.OpenWebView(
				cbURL,
				XlWebViewImp.EUITYPE.LINK);
	}

	//====================================================================
	// Social part
	// 通用的社交连结API
	//====================================================================
	static void SocialLinkProcess(final String _kPlatform, String userId, String token, String extra) {
		// Static general link path with a platform name supplied by the caller. It returns at once
		// if no screen has run onCreate, since the request and dialogs need m_MainAC.
		if (m_MainAC == null) {
			return;
		}

		HashMap<String, String> DataPack = new HashMap<>();
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_ID, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_PASSWORD, XlAccountAPI.GetUserPassword());

		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_PLATFORM, _kPlatform);
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_ID, userId); 	 //useId
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_SOCIAL_TOKEN, token);       //token

		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_APIVERSION, "1");
		// Unlike the per-provider methods, this also sends extra under the bundle id key.
		XlAccountAPI.MakeArg(DataPack, XlAccountAPI.METHOD_ARGUMENT_KEY_BUNDLEID, extra);

		String strURL = XlAccountAPI.kBaseURL;
		String data = XlAccountAPI.MakeURLContent(XlAccountAPI.METHOD_SOCIAL_MAPPING, DataPack);
		if(XlUtil.DEBUG_LOG)
			Log.i(TAG, data);

		// The trace name is built from the platform, so "apple" gives the METHOD_SOCIAL_MAPPING
		// entry followed by "_apple"; the stop call rebuilds the same string.
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING] +"_"+ _kPlatform,null);
		XlWebDataAsynTask webData = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
		webData.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){
			@Override
			public void onCompleted(String response){
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_SOCIAL_MAPPING]+"_"+_kPlatform);
				if (XlUtil.DEBUG_LOG)
					Log.i(TAG, response);

				boolean success = false;
				String status = "-1";
				JSONObject json = null;
				if (response == null || response.length() == 0){
				}
				else{
					try {
						json = new JSONObject(response);
						status = json.getString("status");

						if (status.equals("1")) {
							JSONObject data = new JSONObject(json.getString("data"));
							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(data.getString("account_name"));
							XlAccountAPI.SaveUserPassword(data.getString("password"));
							XlAccountAPI.SetToken(data.getString("token"));
							XlAccountAPI.SetShowAgeList(data.getString("age_list"));
							XlAccountAPI.SetDefaultServer(data.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
							XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));

							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
							// Success events and the register notice carry the caller's platform
							// string.
							XlHttpLog.XlEvent_AccountMakeOk(_kPlatform);
							AppsFlyer.AppsFlyerEventAccountMakeOk(_kPlatform);
							JFBAppEvent.FBEventAccountMakeOk(_kPlatform);
							Firebase.EventAccountMakeOk(_kPlatform);

							int isFirst = data.getInt("isfirst");
							if ( (isFirst == 1) && (XlAccountAPI.m_Inst != null) )
								XlAccountAPI.m_Inst.notifyOnRegisterProcessListener(_kPlatform);

							success = true;
						}
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
				// Success and failure reuse the same dialogs as the provider-specific methods; OK
				// closes through the static finish().
				if (success){
					String msg = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", msg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialogInterface, int i){
									if (XlAccountAPI.m_Inst != null) {
										XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
										m_MainAC.setResult(Activity.RESULT_OK);
										XlLinkImp.finish();
									}

								}
							})
							.show();
				}
				else{
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, json);
				}
			}
		});
		webData.execute(strURL, data);
		return;
	}

}
