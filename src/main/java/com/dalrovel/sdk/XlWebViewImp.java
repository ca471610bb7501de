package com.dalrovel.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrovel.sdk.ibridge.Tweedle;
import com.dalrovel.sdk.ibridge.TwitterAPI;
import com.dalrovel.sdk.ibridge.TwitterSDK;

import org.json.JSONObject;

public class XlWebViewImp {
	static final String TAG = "XlWebViewImp";
	/**
	 * Set to this in onCreate.
	 */
	XlWebViewImp m_WebViewImp;
	Activity m_MainAC;
	WebView m_WebView;
	View m_XlWebView;
	// close button
	ImageButton m_closebtn;
	EUITYPE m_eUIType;
	boolean m_bIsFragment;

	/**
	 * Bridge calls arrive off the main thread, so they are posted here to touch the WebView on the
	 * UI thread.
	 */
	final Handler myHandler = new Handler(Looper.getMainLooper());

	/**
	 * A count of ACTION_MOVE events, not pixels: a gesture with fewer moves than this counts as a
	 * click.
	 */
	final int BUTTON_CLICK_OUTSIDE_RANGE = 10;
	
	boolean m_bTransparent = false;
	// the page first loaded; only pages of its scheme, host and port may use the xlgame bridge
	Uri m_StartUri;

	/**
	 * The lifecycle hooks below only log; they hold no state.
	 */
	public void onStop() {
		Log.i(TAG, "onStop");
	}

	public void onStart() {
		Log.i(TAG, "onStart");
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult! requestCode:" + requestCode + " resultCode:" + resultCode);
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	/**
	 * Same as the full overload with no special UI type and an opaque background.
	 */
	public View onCreate(Activity ac, Bundle savedInstanceState){
		return onCreate(ac, savedInstanceState, EUITYPE.NONE, false);
	}

	/**
	 * Must run before onViewCreated, which reads m_XlWebView, m_MainAC and m_eUIType. It returns
	 * the inflated but not yet wired view for the host to attach.
	 */
	public View onCreate(Activity ac, Bundle savedInstanceState, EUITYPE eType, boolean bTransparent) {
		Log.i(TAG, "onCreate");
		m_MainAC = ac;
		m_WebViewImp = this;
		m_eUIType = eType;
		m_bTransparent = bTransparent;
	
		// The window stays awake for as long as the activity is alive, not only while the page
		// shows.
		m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		int layoutId = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_webview");
		m_XlWebView = m_MainAC.getLayoutInflater().inflate(layoutId, null, false);

		return m_XlWebView;
	}

	/**
	 * bIsFragment decides where the URL is read from and how finish() tears down.
	 */
	public void onViewCreated(boolean bIsFragment){
		m_bIsFragment = bIsFragment;

		if(m_bIsFragment){
			int id_rootlayout = XlUtil.GetResourceIdByName(m_MainAC, "id", "xl_webview_rootlayout");
			LinearLayout rootlayout = m_XlWebView.findViewById(id_rootlayout);
			rootlayout.setBackground(null);

			// Clickable with no background, the fragment's root takes the touches that would
			// otherwise fall through to views under it.
			rootlayout.setClickable(true);
		}

		XlUtil.configRequestedOrientation(m_MainAC);

		int id = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_WebView");
		m_WebView = m_XlWebView.findViewById(id);
		if(m_WebView == null)
			return;
		if(m_bTransparent){
			m_WebView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// Consumes both the down and up events of Back so the host never sees them, and acts once,
		// on the up.
		m_WebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				Log.i(TAG, "onKey");
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(event.getAction() == KeyEvent.ACTION_UP){
						onBackPressed();
					}
					return true;
				}
				return false;
			}
		});

		// Set WebView
		m_WebView.addJavascriptInterface(new xgameJavaScriptInterface(), "xlgame");
		// The bridge is added first, then the settings and clients, and only after that is the URL
		// loaded.
		InitWebView(m_WebView);
		// close button
		m_closebtn = new ImageButton(m_MainAC);
		int id_exit = XlUtil.GetResourceIdByName(m_MainAC, "drawable", "btn_close00");
		m_closebtn.setBackgroundResource(id_exit);
		// The button is 48dp square, 50dp from the top: at density 3.0 it is 144×144 px with a 150
		// px margin.
		float density = XlUtil.getDensity(m_MainAC);
		int width = (int)(48.0f * density);
		int height = (int)(48.0f * density);
		RelativeLayout.LayoutParams xyLinear = new RelativeLayout.LayoutParams(width, height);
		xyLinear.topMargin = (int)(50.0f * density);
		m_closebtn.setLayoutParams(xyLinear);
		m_closebtn.setScaleType(ImageView.ScaleType.FIT_XY);

		// draggable close button; a touch with little movement counts as a click
		m_closebtn.setOnTouchListener(new View.OnTouchListener() {
			// Offset from the finger to the button's corner, plus a count of moves in the current
			// gesture.
			float fdX = 0;
			float fdY = 0;
			int nIsMove = 0;
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						Log.i(TAG, "ACTION_DOWN");
						nIsMove = 0;
						// Keeping this offset lets the button follow the finger without jumping
						// its corner under it.
						fdX = view.getX() - event.getRawX();
						fdY = view.getY() - event.getRawY();
						view.setAlpha(0.5f);
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						// Clamped so the button stays inside the WebView: with a 1080 px wide view
						// and a 144 px button, x stays in 0..936.
						float rawX = event.getRawX() + fdX;
						float rawY = event.getRawY() + fdY;
						if (rawX < 0){
							rawX = 0;
						}
						if (rawX > (m_WebView.getMeasuredWidth() - view.getMeasuredWidth())){
							rawX = m_WebView.getMeasuredWidth() - view.getMeasuredWidth();
						}
						if (rawY < 0){
							rawY = 0;
						}
						if (rawY > (m_WebView.getMeasuredHeight() - view.getMeasuredHeight())){
							rawY = m_WebView.getMeasuredHeight() - view.getMeasuredHeight();
						}
						view.animate().x(rawX).y(rawY).setDuration(0).start();
						// Counts events, not distance, so many tiny jitters can still turn a tap
						// into a drag.
						++nIsMove;
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						view.setAlpha(1f);
						// For reCAPTCHA, listeners get "recaptcha"/"close" before the view closes,
						// so they learn that no token is coming.
						if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE){
							if(m_eUIType == EUITYPE.RECAPTCHA) {
								if (XlAccountAPI.m_Inst != null)
									XlAccountAPI.m_Inst.notifyOnEventListener("recaptcha", "close");
								finish();
							}
							else
								finish();
						}
						break;
					}
				}
				// Returning false leaves the button's own touch handling running.
				return false;
			}});

		RelativeLayout re = m_XlWebView.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_RelativeLayout"));
		re.addView(m_closebtn);

		// load url
		String strurl = "";
		// With no fragment instance there are no arguments to read, so the view is closed right
		// away.
		if(m_bIsFragment){
			if(XlWebViewFragment.getInstance() == null){
				Log.e(TAG, "XlWebViewFragment.getInstance() is null");
				finish();
				return;
			}

			strurl = XlWebViewFragment.getInstance().getArguments().getString("weburl");
		}else{
			strurl = m_MainAC.getIntent().getStringExtra("weburl");
		}

		Log.i(TAG, strurl);
		// Saved before loading, so the bridge origin check compares against the page asked for and
		// not against any redirect.
		m_StartUri = Uri.parse(strurl);
		m_WebView.loadUrl(strurl);
		Log.d(TAG, "create done");
	}

	/**
	 * Stops scripts and clients before destroy so that no callback reaches this object afterwards.
	 * A fragment is closed through the fragment's own finish, or else by popping the back stack
	 * when one tagged "XlWebViewFragment" exists. An activity has its window emptied, is finished,
	 * and its process is killed when that process is the ":xlWebView" one.
	 */
	public void finish(){
		Log.i(TAG, "finish");

		m_WebView.removeAllViews();
		m_WebView.setWebChromeClient(null);
		m_WebView.setWebViewClient(null);
		m_WebView.getSettings().setJavaScriptEnabled(false);
		m_WebView.clearCache(true);
		m_WebView.destroy();

		m_eUIType = EUITYPE.NONE;
		m_bTransparent = false;

		if(m_bIsFragment){
			if(XlWebViewFragment.getInstance() != null){
				XlWebViewFragment.getInstance().finish();
			}else{
				Log.e(TAG, "XlWebViewFragment.getInstance() is null");
				if( m_MainAC.getFragmentManager().findFragmentByTag("XlWebViewFragment") != null ){
					m_MainAC.getFragmentManager().popBackStack();
				}
			}
		}else{
			ViewGroup viewGroup = ((ViewGroup)m_MainAC.getWindow().getDecorView());
			viewGroup.removeAllViews();
			m_MainAC.finish();
			finishProcess();
		}
	}

	/**
	 * Back walks the page history first. For reCAPTCHA, Back never leaves the page; other types
	 * report RESULT_CANCELED and close.
	 */
	public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
		if(m_WebView.canGoBack()){
			m_WebView.goBack();
		}else{
			if(m_eUIType == EUITYPE.RECAPTCHA)
				return;

			m_MainAC.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	/** True while the view shows a page of the first loaded page's scheme, host and port. */
	boolean isStartPage() {
		// getUrl may be null; String.valueOf turns that into "null", which parses to a Uri with no
		// host, so the check then depends on XlUtil.IsSameOrigin for that case.
		return m_StartUri != null && XlUtil.IsSameOrigin(m_StartUri, Uri.parse(String.valueOf(m_WebView.getUrl())));
	}

	/**
	 * Methods exposed to page scripts as window.xlgame. Each one posts its work to the main thread
	 * and checks the current page's origin there, when the post runs. Calls from a page on another
	 * origin are dropped with no reply.
	 */
	final class xgameJavaScriptInterface {
		@JavascriptInterface
		public void getOrderData(final String _kReceipt) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isStartPage())
						return;
					Log.i(TAG,"getOrderData: " + _kReceipt);
					XlWebPayData.getInst().getReceiptData(_kReceipt);

					if (XlAccountAPI.m_Inst != null){
						XlAccountAPI.m_Inst.notifyOnEventListener("webpay_success", _kReceipt);
					}

					finish();
				}
			});
		}

		@JavascriptInterface
		public void getOrderError(final String _kJsonData) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isStartPage())
						return;
					Log.i(TAG,"getOrderError: " + _kJsonData);

					if (XlAccountAPI.m_Inst != null){
						XlAccountAPI.m_Inst.notifyOnEventListener("webpay_fail", _kJsonData);
					}

					finish();
				}
			});
		}

		@JavascriptInterface
		public void getSocialLoginData(final String _json) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isStartPage())
						return;
					Log.i(TAG,"getSocialLoginData :" + _json);
					try{
						JSONObject jsonObj = new JSONObject(_json);
						String kPartyString = jsonObj.getString("party");
						String kPartyId = jsonObj.getString("party_id");
						String kToken = jsonObj.getString("token");
						String kBundleId = "";
						if (jsonObj.has("bundleid")){
							kBundleId = jsonObj.getString("bundleid");
						}
						// The same JSON (party, party_id, token, optional bundleid) is routed by
						// UI type; for NONE or RECAPTCHA it is parsed and the view simply closes.
						if (m_eUIType == EUITYPE.LOGIN){
							XlStartupImp.SocialLoginProcess(kPartyString, kPartyId, kToken, kBundleId);
						}else if (m_eUIType == EUITYPE.LINK) {
							XlLinkImp.SocialLinkProcess(kPartyString, kPartyId, kToken, kBundleId);
						}else if (m_eUIType == EUITYPE.TWITTER_LOGIN){

							// party_id holds the numeric user id before the first "-": "12345-abc"
							// gives "12345" and userid 12345. A non-numeric prefix throws, and the
							// catch below closes the view.
							String[] kSpTwUserid = kPartyId.split("-");
							String kTwUserid = kSpTwUserid[0];
							long userid = Long.valueOf(kTwUserid);
							Log.i(TAG,String.format("userid: %s %d",kTwUserid,userid));
							TwitterSDK.SetSession(kPartyId, kToken, userid, kTwUserid);
						}

						finish();
					}catch (Exception e){
						e.printStackTrace();
						finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void getWalletLoginData(final String _json) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isStartPage())
						return;
					Log.i(TAG,"getWalletLoginData :" + _json);
					// Wallet results do not close the view; the page is replaced by a static
					// notice and the user closes it.
					m_WebView.loadData("<html><body><h1>Please close this page !</h1></body></html>", "text/html", "UTF-8");
					if (XlAccountAPI.m_Inst != null) {
						XlAccountAPI.m_Inst.notifyOnEventListener("wallet_connect", _json);
					}
				}
			});
		}

		@JavascriptInterface
		public void getWalletTransferData(final String _json) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isStartPage())
						return;
					m_WebView.loadData("<html><body><h1>Please close this page !</h1></body></html>", "text/html", "UTF-8");
					Log.i(TAG,"getWalletTransferData :" + _json);
					if (XlAccountAPI.m_Inst != null) {
						XlAccountAPI.m_Inst.notifyOnEventListener("wallet_transfer", _json);
					}
				}
			});
		}

		@JavascriptInterface
		public void getRecaptchaData(final String _json) {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isStartPage())
						return;
					Log.i(TAG,"getRecaptchaData :" + _json);

					if (XlAccountAPI.m_Inst != null){
						XlAccountAPI.m_Inst.notifyOnEventListener("recaptcha", _json);
					}

					finish();
				}
			});
		}
	}

	/**
	 * LOGIN and LINK route social login data and show the keyboard. RECAPTCHA blocks exit by Back
	 * and reports a close. TWITTER_LOGIN stores a Twitter session. NONE does none of these.
	 */
	public enum EUITYPE {
		NONE,
		LOGIN,
		LINK,
		RECAPTCHA,
		TWITTER_LOGIN,
	}

	/**
	 * Handles navigation requests; shows the close button and steps back when a load fails.
	 */
	public class MyWebViewClient extends WebViewClient {
		String errorHtml = "<html><body><h1>Page not find!</h1></body></html>";

		/**
		 * Always returns true, so the WebView never navigates by itself. http/https are reloaded
		 * here, the listed schemes are handled, and any other scheme is dropped.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading: " + url);
			String scheme = Uri.parse(url).getScheme();
			if ("jsapi".equals(scheme)) {
				int index = url.indexOf(":");
				if (index != -1) {
					// command follows the "://" after the scheme
					String command = url.substring(index + 3);
					Log.i(TAG, "http cmd: " + command);
					String[] commands = command.split("/");
					if (commands.length > 0) {
						if (commands[0].contentEquals("close")) {
							finish();
							return true;
						} else if (commands[0].contentEquals("abc")) {
							// From segment 2 on, the parts are rejoined with a trailing "/": the
							// example gives "hello%20x/2/". They are passed as one string, so the
							// function gets a single argument.
							String params = "";
							for (int i = 2; i < commands.length; ++i) {
								params = appendArgs(params, commands[i]);
							}
							callWebPageFunction(view, commands[1], params);
						} else if (commands[0].contentEquals("xpayment")) {
							// Only exactly five segments (xpayment/payment/a1/a2/a3) raise the
							// event; other lengths are ignored.
							if (commands.length == 5) {
								String payment = commands[1];
								String a1 = commands[2];
								String a2 = commands[3];
								String a3 = commands[4];
								if (XlAccountAPI.m_Inst != null){
									XlAccountAPI.m_Inst.notifyOnEventListener("xpay_ga_event", payment, a1, a2, a3);
								}
							}
						}
					}
				}
			} else if(url.startsWith("wc:")){
				// "wc:" links go to whatever app handles them. With no such app, the error is
				// logged and the page stays.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				try {
					m_MainAC.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (url.startsWith(m_MainAC.getPackageName())){
				// A link starting with the app's package name is handed to the system, and the web
				// view closes. The launch is not in a try block, so a missing handler throws here.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				m_MainAC.startActivity(i);

				XlWebViewImp.this.finish();
			} else if (url.startsWith(TwitterAPI.m_kCallbackurl)){
				// A callback without "code=" is swallowed: nothing loads and the view stays open.
				if(url.contains("code=")) {
					Uri uri = Uri.parse(url);
					String authCode = uri.getQueryParameter("code");
					String state = uri.getQueryParameter("state");

					Log.i(TAG, "authCode: " + authCode + " state: " + state);

					// The code is exchanged only when the returned state matches the one Tweedle
					// stored; the view closes either way.
					if(state.equals(Tweedle.Companion.getM_kState())){
						Tweedle.Companion.getAccessToken(authCode, Tweedle.Companion.getM_nAuth2Mode());
					}
					else{
						Log.i(TAG, "Twitter login v2 States don't match, do not proceed");
					}
					finish();
				}
			} else if ("http".equals(scheme) || "https".equals(scheme)) {
				view.loadUrl(url);
			}
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i(TAG, "onPageStarted url:" + url);
		}

		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished url:" + url);
		}

		/**
		 * This older error callback shows the close button, so the user can leave even if going
		 * back fails.
		 */
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) 
		{
			Log.i(TAG, "-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode
					+ " \ndescription=" + description + " \nfailingUrl=" + failingUrl);

			m_closebtn.setVisibility(View.VISIBLE);
			m_WebView.goBack();
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		/**
		 * Alerts and confirms show no dialog and are confirmed at once, so a page's confirm()
		 * always gets true.
		 */
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {
			Log.i(TAG, "onJsAlert:" + message);
			result.confirm();// 注意,需要加入这句
			return true;
		}

		public boolean onJsConfirm(WebView view, String url, String message,
								   JsResult result) {
			Log.i(TAG, "onJsConfirm:" + message);
			result.confirm();
			return true;
		}

		public void onProgressChanged(WebView view, int newProgress) {
		}

		public void onReceivedTitle(WebView view, String title) {
			Log.i(TAG, "onReceivedTitle:" + title);
		}

	}

	/**
	 * JavaScript, DOM storage and database storage are on, with zoom by gesture but no zoom
	 * buttons. The clients are set last, after the settings.
	 */
	private void InitWebView(WebView webview) {
		WebSettings settings = webview.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDatabaseEnabled(true);

		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		Log.i(TAG, "getDefaultTextEncodingName :" + settings.getDefaultTextEncodingName());
		settings.setDefaultTextEncodingName("UTF-8");
		Log.i(TAG, "getDefaultTextEncodingName :" + settings.getDefaultTextEncodingName());
		settings.setDomStorageEnabled(true);

		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.requestFocus();

		// The keyboard is asked for only for login and link forms. This depends on m_eUIType being
		// set in onCreate first.
		if (m_eUIType == EUITYPE.LOGIN
			|| m_eUIType == EUITYPE.LINK ){
			InputMethodManager imm = (InputMethodManager)m_MainAC.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(webview, InputMethodManager.SHOW_IMPLICIT);
		}
		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new MyWebChromeClient());
	}
	/**
	 * Kills the current process only when its name is exactly "<package>:xlWebView". In the main
	 * process, or if no entry matches the pid, it does nothing.
	 */
	public void finishProcess(){
		String process_name = m_MainAC.getPackageName() + ":xlWebView";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) m_MainAC.getSystemService(Context.ACTIVITY_SERVICE);
		if(mActivityManager == null) {
			Log.i(TAG, "finishProcess ActivityManager is null");
			return;
		}

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                String currentName = appProcess.processName;

                if (!TextUtils.isEmpty(currentName)) {
                    if (currentName.contentEquals(process_name)) {
                            Log.d(TAG, "finish process: " + process_name + " pid:" + pid);
                        android.os.Process.killProcess(pid);
                        break;
                    }
                }
            }
        }
    }

	/**
	 * Appends the delimiter after each part: "" then "a" then "b" gives "a/b/".
	 */
	private String appendArgs(String kAccum, String kNext){
		String kDelimiter = "/";

		return kAccum + kNext + kDelimiter;
	}

	// Runs functionName(parameters) in the page; a name that is not a (dotted) identifier is not
	// called, and string parameters (URL-decoded) are pasted as quoted JS string literals.
	private void callWebPageFunction(WebView view, String functionName, Object... parameters){
		// A name that is not a plain or dotted identifier, such as "alert(1)", is not called at
		// all.
		if (!functionName.matches("[A-Za-z_$][\\w$.]*"))
			return;
		StringBuilder sb = new StringBuilder();
		String separator = "";
		sb.append("try{");
		sb.append(functionName);
		sb.append("(");
		for (Object parameter : parameters) {
			sb.append(separator);
			// Strings are URL-decoded, then quoted and escaped as JSON: "hello%20x/2/" becomes
			// "\"hello x/2/\"", so the call is try{showMsg("hello x/2/")}catch(...).
			if (parameter instanceof String){
				parameter = JSONObject.quote(Uri.decode((String) parameter));
			}
			sb.append(parameter);
			separator = ",";
		}
		sb.append(")}catch(error){console.error(error.message);}");
		String command = sb.toString();
		Log.i(TAG, "callWebPageFunction: " + command);
		// The result is not needed, so no callback is given. A throw in the page is caught and
		// logged to the page console.
		view.evaluateJavascript(command, null);
	}

	/**
	 * Removes every cookie of every WebView in the app, not just this page's; the result of the
	 * removal is ignored.
	 */
	void cleanCookies() {
		ValueCallback<Boolean> callback = new ValueCallback<Boolean>() {
			@Override
			public void onReceiveValue(Boolean value) {

			}
		};
		CookieManager.getInstance().removeAllCookies(callback);
	}

	/**
	 * The bottom is reached only when the scaled content height exactly equals the visible height
	 * plus the scroll: 1000 px of content at scale 1, in an 800 px view scrolled 200 px, gives
	 * true.
	 */
	boolean checkReachBottom(){
		float contentHeight = m_WebView.getContentHeight() * m_WebView.getScaleY();
		float webviewHeight = m_WebView.getHeight() + m_WebView.getScrollY();
		return contentHeight == webviewHeight;
	}

	/**
	 * True only when the view is scrolled to the very top.
	 */
	boolean checkReachTop(){
		return m_WebView.getScrollY() == 0;
	}
}
