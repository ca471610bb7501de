/*
 * Shows a web page in a WebView under one of two menu bars, an image-style bar with a skip control
 * and a text bar that shows the page title, set up from the fragment's arguments. onCreateView
 * inflates the layout by resource name, builds both bar helpers over the same root view, sets up
 * the WebView, applies the url, group, close, skip, nav_pos, nav_style and reopen arguments to the
 * bars, and loads the url. Close and skip actions, a missing host activity and any exception
 * during creation all end in XlFirstViewAPI.RemoveFirstView with the stored group and reopen
 * values. m_Webview is shared with the nested bar and client classes and becomes null after
 * onDestroyView tears it down, so each of them checks it before use.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class XlFirstViewFragment extends Fragment {

	final String TAG = "XlFirstViewFragment";
	/**
	 * Set only by the one-argument constructor; with the no-argument constructor it stays null and
	 * onCreateView removes the view instead of building it.
	 */
	Activity m_MainAc;

	/**
	 * Read by the bars' return buttons and by the WebView client, and set to null by
	 * webviewFinish, which is why each user checks it first.
	 */
	WebView m_Webview;
	SImageView m_ImageViewBar;
	SHttpView m_HttpViewBar;

    public XlFirstViewFragment(Activity MainAc)
    {
	    m_MainAc = MainAc;
    }

    public XlFirstViewFragment(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XlUtil.DisableFontScale(m_MainAc);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Without a host activity no resources can be looked up, so the view is removed using the
		// group and reopen arguments and null is returned, leaving no UI.
		if(m_MainAc == null)
		{
			Log.e(TAG, "onCreateView error, MainAc == null");
            XlFirstViewAPI.RemoveFirstView(getArguments().getString("group"), getArguments().getInt("reopen"));
			return null;
		}

		try{
			// The layout and every view id are looked up from their string names through
			// XlUtil.GetResourceIdByName.
			int nID = XlUtil.GetResourceIdByName(m_MainAc, "layout", "x_firstview");
			// attachToRoot is false because the fragment framework attaches the returned view
			// itself.
			View rootView = m_MainAc.getLayoutInflater().inflate(nID, container, false);

			// Both bars are built from the same root, and each finds its own menu layout and
			// buttons in it.
			m_ImageViewBar = new SImageView(rootView);
			m_HttpViewBar = new SHttpView(rootView);

			nID = XlUtil.GetResourceIdByName(m_MainAc, "id", "xl_fv_webview");
			m_Webview = (WebView)rootView.findViewById(nID);
			// The settings and clients are installed before webviewLoadUrl so that the first page
			// already goes through MyWebViewClient.
			InitWebView(m_Webview);
			Bundle bundle = getArguments();

			// With no arguments the bars keep their inflated state and no url is loaded.
			if(bundle != null) {

				String url = bundle.getString("url");
				String group = bundle.getString("group");
				int close = bundle.getInt("close");
				int skip = bundle.getInt("skip");
				int nav_pos = bundle.getInt("nav_pos");
				int nav_style = bundle.getInt("nav_style");
				int reopen = bundle.getInt("reopen");

				// Each bar keeps group and reopen so that its own buttons can later call
				// RemoveFirstView without reading the arguments again.
				m_ImageViewBar.setReOpen(group, reopen);
				m_HttpViewBar.setReOpen(group, reopen);

				// Return buttons start hidden; onPageFinished shows them once the WebView has back
				// history.
				m_ImageViewBar.hide_returnbtn();
				m_HttpViewBar.hide_returnbtn();

				// Bundle.getInt returns 0 for a missing key, so absent arguments give the text bar
				// at the top with the close button and skip control hidden. Values other than 0 or
				// 1 leave the inflated state unchanged.
				if (nav_style == 0) {
					m_HttpViewBar.show();
					m_ImageViewBar.hide();
				} else if (nav_style == 1) {
					m_HttpViewBar.hide();
					m_ImageViewBar.show();
				}

				if (nav_pos == 0) {
					m_HttpViewBar.setMenuBarTOP();
					m_ImageViewBar.setMenuBarTOP();
				} else if (nav_pos == 1) {
					m_HttpViewBar.setMenuBarBottom();
					m_ImageViewBar.setMenuBarBottom();
				}

				if (close == 0) {
					m_HttpViewBar.hide_closebtn();
					m_ImageViewBar.hide_closebtn();
				} else if (close == 1) {
					m_HttpViewBar.show_closebtn();
					m_ImageViewBar.show_closebtn();
				}

				// Only the image bar has a skip control.
				if (skip == 0) {
					m_ImageViewBar.hide_skip();
				} else if (skip == 1) {
					m_ImageViewBar.show_skip();
				}

				webviewLoadUrl(url);
			}

			return rootView;
		}catch(Exception e){
			// Any failure while building the view is logged and handled the same way as a missing
			// host activity.
			Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
			XlFirstViewAPI.RemoveFirstView(getArguments().getString("group"), getArguments().getInt("reopen"));
			return null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the WebView once its view hierarchy is gone.
		webviewFinish();
	}

	@Override
	public void onAttach(Context context) {
		//设置语言
		context = XlUtil.setLanguage(context, XlUtil.loadLanguage(context));
		super.onAttach(context);
	}

	@Override
	public void onAttach(Activity activity) {
		//设置语言
		XlUtil.setLanguage(activity,XlUtil.loadLanguage(activity));
		super.onAttach(activity);
	}

	public void webviewLoadUrl(String url)
	{
		Log.i(TAG, "webviewLoadUrl: " + url);

		// After webviewFinish the field is null and the call only logs.
		if(m_Webview != null)
			m_Webview.loadUrl(url);
	}

	/**
	 * Image-style bar: a close button, a back button and a skip check control. Closing here also
	 * records the skip choice when it is checked.
	 */
	public class SImageView{

		private RelativeLayout m_MenuBar;
		private Button m_CloseBtn;
		private Button m_ReturnBtn;
		private CheckedTextView m_CheckTextView;

		String m_kGroup;
		int m_nReOpen;

		public SImageView(View rootView){
			int nID = XlUtil.GetResourceIdByName(m_MainAc, "id", "xl_fv_relative_layout");
			m_MenuBar = (RelativeLayout)rootView.findViewById(nID);

			nID = XlUtil.GetResourceIdByName(m_MainAc, "id", "xl_fv_closebtn");
			m_CloseBtn = (Button)rootView.findViewById(nID);
			InitCloseBtn(m_CloseBtn);

			nID = XlUtil.GetResourceIdByName(m_MainAc, "id", "xl_fv_returnbtn");
			m_ReturnBtn = (Button)rootView.findViewById(nID);
			InitReturnBtn(m_ReturnBtn);

			nID = XlUtil.GetResourceIdByName(m_MainAc, "id", "xl_fv_checkedtextview");
			m_CheckTextView = (CheckedTextView)rootView.findViewById(nID);
			InitCheckTextView(m_CheckTextView);

		}

		void setReOpen(String group, int reopen) {
			m_kGroup = group;
			m_nReOpen = reopen;
		}

		void show(){
			m_MenuBar.setVisibility(View.VISIBLE);
		}

		void hide(){
			// INVISIBLE rather than GONE, so the bar keeps its space in the layout.
			m_MenuBar.setVisibility(View.INVISIBLE);
		}

		boolean isShow(){
			// isShown is true only when the bar and all its ancestors are visible.
			return m_MenuBar.isShown();
		}

		void setMenuBarTOP(){
			m_MenuBar.setGravity(Gravity.TOP);
		}

		void setMenuBarBottom() {
			m_MenuBar.setGravity(Gravity.BOTTOM);
		}

		boolean isChecked(){
			return m_CheckTextView.isChecked();
		}

		void show_skip(){
			m_CheckTextView.setVisibility(View.VISIBLE);
		}

		void hide_skip(){
			m_CheckTextView.setVisibility(View.INVISIBLE);
		}

		void show_closebtn() {
			m_CloseBtn.setVisibility(View.VISIBLE);
		}

		void hide_closebtn() {
			m_CloseBtn.setVisibility(View.INVISIBLE);
		}

		void show_returnbtn() {
			m_ReturnBtn.setVisibility(View.VISIBLE);
		}

		void hide_returnbtn() {
			m_ReturnBtn.setVisibility(View.INVISIBLE);
		}


		private void InitCheckTextView(final CheckedTextView ctv)
		{
			// CheckedTextView does not change its checked state on click, so the listener toggles
			// it before reading it.
			ctv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					ctv.toggle();
					// Checking the control saves the skip choice and closes the first view at
					// once; unchecking does nothing more.
					if (isChecked())
					{
						XlFirstViewAPI.OnSaveSkipPage();

						XlFirstViewAPI.RemoveFirstView(m_kGroup, m_nReOpen);
					}
				}
			});

			XlUtil.setBtnTouchEffect(ctv);
		}

		private void InitReturnBtn(final Button returnBtn)
		{
			returnBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(m_Webview != null) {
						m_Webview.goBack();
					}
				}
			});

			XlUtil.setBtnTouchEffect(returnBtn);
		}

		private void InitCloseBtn(final Button closebtn)
		{
			closebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The skip choice is saved only if the control is checked; the view is removed
					// either way.
					if (isChecked())
					{
						XlFirstViewAPI.OnSaveSkipPage();
					}

					XlFirstViewAPI.RemoveFirstView(m_kGroup, m_nReOpen);
				}
			});

			XlUtil.setBtnTouchEffect(closebtn);
		}
	}

	/**
	 * Text bar: shows the page title from onReceivedTitle and has close and back buttons but no
	 * skip control. Its close button removes the view without saving a skip choice.
	 */
	public class SHttpView {

		private RelativeLayout m_MenuBar;
		private Button m_CloseBtn;
		private Button m_ReturnBtn;
		private TextView m_TextView;

		String m_kGroup;
		int m_nReOpen;

		public SHttpView(View rootView){
			int nID = XlUtil.GetResourceIdByName(m_MainAc, "id", "xl_fv_relative_layout2");
			m_MenuBar = (RelativeLayout)rootView.findViewById(nID);

			nID = XlUtil.GetResourceIdByName(m_MainAc, "id", "xl_fv_closebtn2");
			m_CloseBtn = (Button)rootView.findViewById(nID);
			InitCloseBtn(m_CloseBtn);

			nID = XlUtil.GetResourceIdByName(m_MainAc, "id", "xl_fv_returnbtn2");
			m_ReturnBtn = (Button)rootView.findViewById(nID);
			InitReturnBtn(m_ReturnBtn);

			nID = XlUtil.GetResourceIdByName(m_MainAc, "id", "xl_fv_textview2");
			m_TextView = (TextView)rootView.findViewById(nID);


		}

		void setReOpen(String group, int reopen) {
			m_kGroup = group;
			m_nReOpen = reopen;
		}

		void show(){
			m_MenuBar.setVisibility(View.VISIBLE);
		}

		void hide(){
			m_MenuBar.setVisibility(View.INVISIBLE);
		}

		boolean isShow() {
			return m_MenuBar.isShown();
		}

		void setMenuBarTOP() {
			m_MenuBar.setGravity(Gravity.TOP);
		}

		void setMenuBarBottom() {
			m_MenuBar.setGravity(Gravity.BOTTOM);
		}

		void setTextView(String text){
			m_TextView.setText(text);
		}

		void show_closebtn(){
			m_CloseBtn.setVisibility(View.VISIBLE);
		}

		void hide_closebtn(){
			m_CloseBtn.setVisibility(View.INVISIBLE);
		}

		void show_returnbtn(){
			m_ReturnBtn.setVisibility(View.VISIBLE);
		}

		void hide_returnbtn(){
			m_ReturnBtn.setVisibility(View.INVISIBLE);
		}

		private void InitReturnBtn(final Button returnBtn)
		{
			returnBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if(m_Webview != null) {
						m_Webview.goBack();
					}
				}
			});

			XlUtil.setBtnTouchEffect(returnBtn);
		}

		private void InitCloseBtn(final Button closebtn)
		{
			closebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					XlFirstViewAPI.RemoveFirstView(m_kGroup, m_nReOpen);
				}
			});

			XlUtil.setBtnTouchEffect(closebtn);
		}
	}


	
	/**
	 * A wide viewport with overview mode fits the page to the view's width. Zoom is allowed by
	 * pinch while the on-screen zoom buttons stay hidden.
	 */
	void InitWebView(WebView webview){
		 //获取设置
		 WebSettings webConfig = webview.getSettings();
		 webConfig.setUseWideViewPort(true);
		 webConfig.setLoadWithOverviewMode(true);
		 
		 webConfig.setJavaScriptEnabled(true);
		 webConfig.setLoadsImagesAutomatically(true);
		 webConfig.setDatabaseEnabled(true);
		 webConfig.setSupportZoom(true);
		 webConfig.setBuiltInZoomControls(true);
		 webConfig.setDisplayZoomControls(false);
		 
		// 设置网页编码类型
		Log.i(TAG,"get DefaultTextEncodingName :" + webConfig.getDefaultTextEncodingName());
		// The default charset is used only for pages that do not declare their own; the logs
		// before and after show the change.
		webConfig.setDefaultTextEncodingName("UTF-8");
		Log.i(TAG,"set DefaultTextEncodingName :" + webConfig.getDefaultTextEncodingName());
		
		 webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		 webview.requestFocusFromTouch();
		 // These clients drive the return buttons, the title text and the URL filter, so
		 // webviewFinish detaches them before destroying.
		 webview.setWebViewClient(new MyWebViewClient());
		 webview.setWebChromeClient(new MyWebChromeClient());
	 }
	
	 /**
	  * Teardown order: detach from the parent, drop the clients so no further callbacks reach the
	  * bars, turn off JavaScript, clear the cache, destroy, then null the field so the other
	  * methods' null checks skip it.
	  */
	 void webviewFinish(){
		 Log.i(TAG, "WebviewFinish");

		 if(null == m_Webview)
			 return;
		 
		 // The cast expects the WebView's parent in the layout to be a FrameLayout.
		 FrameLayout parent = (FrameLayout) m_Webview.getParent();
		 
		 if(parent != null)
			 parent.removeView(m_Webview);

		 m_Webview.removeAllViews();
		 m_Webview.setWebChromeClient(null);
		 m_Webview.setWebViewClient(null);
		 m_Webview.getSettings().setJavaScriptEnabled(false);
		 m_Webview.clearCache(true);
		 m_Webview.destroy();
		 m_Webview = null;
	}
	 
	void cleanCookies(){
		CookieManager manager = CookieManager.getInstance();
		
		// Removes every cookie of the app's WebViews asynchronously; the callback ignores whether
		// anything was removed.
		manager.removeAllCookies(new ValueCallback<Boolean>() {
		
			@Override
			public void onReceiveValue(Boolean removed) {
			}
		
		});
	}
	//判断webview是否到达底部
	boolean checkReachBottom()
	  {
		  if(null == m_Webview) 
		  {
			  return false;
		  }
		  // getContentHeight is scaled by the view's scaleY and compared for exact equality.
		  // Example: content 1000, scale 1, height 800, scrollY 200 gives 1000 == 1000, true;
		  // scrollY 199 gives false.
		  float contentHeight = m_Webview.getContentHeight() * m_Webview.getScaleY();
		  float webviewHeight = m_Webview.getHeight() + m_Webview.getScrollY();
		  return (contentHeight == webviewHeight);
	  }
	//判断webview是否到达顶部
	boolean checkReachTop(){
		if(null == m_Webview)
		{
			return false;
		}
		// Top means no vertical scroll offset at all.
		return m_Webview.getScrollY() == 0;
	}
	
	
	public class MyWebViewClient extends WebViewClient {

	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading: " + url );

				// An http or https URL is loaded in this same WebView. Every other URL is
				// dropped, because true is returned either way.
				String scheme = Uri.parse(url).getScheme();
				if("http".equals(scheme) || "https".equals(scheme)){
					view.loadUrl(url);
				}

	        	return true;
	        }

			/**
			 * Request-based overload with the same scheme rule; the scheme is read from the
			 * request's Uri directly.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
				String url = req.getUrl().toString();

				Log.i(TAG, "shouldOverrideUrlLoading: " + url );

				String scheme = req.getUrl().getScheme();
				if("http".equals(scheme) || "https".equals(scheme)){
					view.loadUrl(url);
				}
				return true;
			}

	        String errorHtml = "<html><body><h1>Page not find!</h1></body></html>";
	        
	        @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	Log.i(TAG, "onPageStarted url:"+url);
	        }
	        
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	Log.i(TAG, "onPageFinished url:"+url);

				if(m_Webview == null)
				{
					return;
				}

	            // Runs after every finished page, so both bars' return buttons follow the
	            // WebView's back history.
	            if(m_Webview.canGoBack() )
	            {
					m_ImageViewBar.show_returnbtn();
					m_HttpViewBar.show_returnbtn();
	            }else {
					m_ImageViewBar.hide_returnbtn();
					m_HttpViewBar.hide_returnbtn();
				}
	        } 
	        
	        
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        	Log.i(TAG, "-MyWebViewClient->onReceivedError()--"
	        								+"\n "
	        								+"errorCode="+errorCode
	        								+" \n"
	        								+"description="+description
	        								+" \n"
	        								+"failingUrl="+failingUrl
	        								);
				// On a load error the WebView returns to the previous history entry instead of
				// showing the failed page.
				if (m_Webview != null)
					m_Webview.goBack();
	        }
	    }
	
	
	 /**
	  * JavaScript alerts and confirms are answered automatically with no dialog, so page scripts
	  * carry on as if the user had pressed OK.
	  */
	 public class MyWebChromeClient extends WebChromeClient {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				Log.i(TAG, "onJsAlert:"+message);
				result.confirm();
				
				return true;	//return true 表示接管了该弹出框
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				Log.i(TAG, "onJsConfirm:"+message);
				// confirm() makes the page's confirm() call return true.
				result.confirm();
				
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				Log.i(TAG, "onReceivedTitle:"+title);
				// The title goes only to the text bar, since the image bar has no text view.
				m_HttpViewBar.setTextView(title);

			}
	 }
	
}
