/*
 * Wraps LINE SDK login and the LINE app's message URIs for one activity, held in a lazily created
 * singleton. The constructor reads the channel ID from a string resource named line_channel_id and
 * builds an API client. Login starts the SDK login screen with request code 6014, and the host
 * activity must pass its results to onActivityResult. On success that method stores the user ID
 * and access token and fires EVENT_LINE_LOGIN_SUCCESS to the registered listener. Share dispatches
 * to link, image or chat sharing, and each of these opens the LINE store page when the app is not
 * installed.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;

import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.dalrovel.sdk.XlUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LineSDK {
    static final String TAG = "LineSDK";

    public static final String EVENT_LINE_LOGIN_SUCCESS = "LineLoginSuccess";

	/**
	 * Message shown in the error dialog when the image to share does not exist.
	 */
	public static final String LINE_SHARE_ERR_NOTFOUND = "File not found.";

	/**
	 * Created by the first getInstance call; later calls ignore their activity argument and return
	 * this same object.
	 */
	static LineSDK m_Inst = null;

	public interface OnEventListener {
		public void onEventCall(String event, Object... objects);
	}

    private final String LINE_STORE_LINK = "https://play.google.com/store/apps/details?id=jp.naver.line.android";
    /**
     * Package checked before every share action; when it is absent the store page is opened
     * instead.
     */
    private final String LINE_PACKAGE_NAME = "jp.naver.line.android";

    Activity m_MainAC;

    private LineApiClient m_LineApiClient;

    /**
     * Empty until set: the channel ID only when the resource exists, and the user ID and token
     * only by a successful login result.
     */
    private String m_ChannelID = "";
    private String m_UserId = "";
    private String m_AccessToken = "";

	OnEventListener m_OnEventListener = null;

	public Button m_LineButton;

	/**
	 * Replaces any earlier listener, so only one listener is notified at a time.
	 */
	public void setOnEventListener( OnEventListener _listener) {
		if( m_OnEventListener != null )
		{
			m_OnEventListener = null;
		}
		m_OnEventListener = _listener;
	}
	/**
	 * Does nothing when no listener is set, so events raised before setOnEventListener are lost.
	 */
	void notifyOnEventListener(String _EventName, Object... _Object)
	{
		if( m_OnEventListener != null ){
			m_OnEventListener.onEventCall( _EventName,_Object );
		}
	}

	public static LineSDK getInstance(final Activity _ac)
	{
		if(m_Inst == null)
		{
			m_Inst = new LineSDK(_ac);
		}
		return m_Inst;
	}

    LineSDK(final Activity _ac) {
        m_MainAC = _ac;

        // getIdentifier returns 0 when no string resource has that name; the channel ID then stays
        // empty and is still passed to the client builder and the login intent.
        final int id_channel_id = m_MainAC.getResources().getIdentifier("line_channel_id", "string", m_MainAC.getPackageName());
		if (id_channel_id != 0) {
			m_ChannelID = m_MainAC.getResources().getString(id_channel_id);
		}

		Log.d(TAG, String.format("line_channel_id: %s", m_ChannelID));

		// LINE SDKの初期化.
		try {
			// If the builder throws, m_LineApiClient stays null, and Logout then does nothing.
			m_LineApiClient = (new LineApiClientBuilder(m_MainAC, m_ChannelID)).build();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
    }

    public void Login() {
		if (m_MainAC == null) {
			return;
		}

		try {
			Intent loginIntent = LineLoginApi.getLoginIntent(m_MainAC, m_ChannelID);
			// 6014 must match the request code that onActivityResult checks.
			this.m_MainAC.startActivityForResult(loginIntent, 6014);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, e.toString());
		}
	}

    public void Logout() {
		// The logout call is made on a new thread so the caller is not blocked; the stored user ID
		// and token are left as they were.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (m_LineApiClient != null)
					m_LineApiClient.logout();
			}
		}).start();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (m_MainAC == null) {
			return;
		}

		// Results with any other request code, or without RESULT_OK, are ignored.
		if (requestCode == 6014 && resultCode == Activity.RESULT_OK) {
			LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

			switch (result.getResponseCode()) {

				case SUCCESS:
					// The token and user ID are overwritten only on SUCCESS; CANCEL and errors
					// keep the previous values.
					m_AccessToken = result.getLineCredential().getAccessToken().getAccessToken();
					m_UserId = result.getLineProfile().getUserId();
					Log.i(TAG, "Line UserId = " + m_UserId);
					Log.i(TAG, "Line AccessToken received.");
					notifyOnEventListener(EVENT_LINE_LOGIN_SUCCESS);
					break;

				case CANCEL:
					Log.d(TAG, "LINE Login Canceled by user.");
					break;

				default:
					Log.e(TAG, result.getErrorData().toString());

			}
		}
	}

    public String getUserId() {
        return m_UserId;
    }

    public String getAccessToken() {
        return m_AccessToken;
    }

    /**
     * Returns an empty string if UTF-8 is unsupported. URLEncoder turns spaces into + and reserved
     * characters into %XX, so a/b becomes a%2Fb.
     */
    public String getAccessTokenWithURLEncode() {
		String line_token_Msg = "";
		try {
			line_token_Msg = URLEncoder.encode(m_AccessToken, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return line_token_Msg;
    }
	
	/**
	 * share_type 0 shares a text link, 1 an image file and 2 opens the chat screen; any other
	 * value does nothing.
	 */
	public void Share(int share_type, String sharelink, String imgpath) {
		switch (share_type) {
			case 0: {
				ShareLink(sharelink);
			}
			break;
			case 1: {
				ShareImg(imgpath);
			}
			break;
			case 2: {
				SharePick();
			}
			break;
		}
	}
	
	 public void ShareLink( String _ShareLink )
    {
		if (!XlUtil.IsAppInstalled(m_MainAC, LINE_PACKAGE_NAME)) {
    		Log.d(TAG, "Line App not install.");
			XlUtil.openURL(m_MainAC, Uri.parse(LINE_STORE_LINK));
			return;
    	}
		
		try {
			// The text is URL-encoded before it is appended to the text-message URI. An
			// ActivityNotFoundException falls back to the store page, the same as a missing app.
			Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(_ShareLink, "utf-8"));
			m_MainAC.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
            Log.d(TAG, "Line App required.");
			XlUtil.openURL(m_MainAC, Uri.parse(LINE_STORE_LINK));
		}
    }
	
	public void ShareImg( String _AssetsPath )
    {
		if (!XlUtil.IsAppInstalled(m_MainAC, LINE_PACKAGE_NAME)) {
    		Log.d(TAG, "Line App not install.");
			XlUtil.openURL(m_MainAC, Uri.parse(LINE_STORE_LINK));
			return;
    	}

        Log.d(TAG, "ShareImg image path: " + _AssetsPath);
        	
    	// The path must name an existing file on the device; otherwise an error dialog appears and
    	// LINE is not opened.
    	File Src = new File(_AssetsPath);		
		if( !Src.exists() ) {
    		Log.d(TAG, "ShareImg file not found. path: " + _AssetsPath);
			
			ShowShareDialogErr( LINE_SHARE_ERR_NOTFOUND );
			return;
    	}
		
		try {

    		StringBuilder sb = new StringBuilder();
			sb.append("line://msg/");
			sb.append("image/");
            // The file path is appended without URL encoding, so /sdcard/a.png ends the image URI
            // exactly as written.
            sb.append(Src.getPath());

			Log.d(TAG, sb.toString());

			Uri uri = Uri.parse(sb.toString());
			m_MainAC.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
            Log.d(TAG, "Line App required.");
			XlUtil.openURL(m_MainAC, Uri.parse(LINE_STORE_LINK));
		}
    }
	
	public void SharePick( )
    {
		if (!XlUtil.IsAppInstalled(m_MainAC, LINE_PACKAGE_NAME)) {
    		Log.d(TAG, "Line App not install.");
			XlUtil.openURL(m_MainAC, Uri.parse(LINE_STORE_LINK));
			return;
    	}
		
		try {
            // Opens LINE at its chat screen with no content attached.
            Uri uri = Uri.parse("line://nv/chat");
            m_MainAC.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "Line App required.");
			XlUtil.openURL(m_MainAC, Uri.parse(LINE_STORE_LINK));
        }
    }
	
	
	 /**
	  * May be called from any thread, because the dialog is built and shown on the UI thread; its
	  * OK button only closes it.
	  */
	 private void ShowShareDialogErr( final String _Msg )
		{
			m_MainAC.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					XlUtil.GetDialog(m_MainAC,"" , _Msg ).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
				}
			});
		}
	
	
	
	
	
}
