/*
 * Builds and runs the account-login screen, either inside XlLoginFragment or directly in an
 * activity, as chosen by the flag given to onViewCreated. onCreate must run first: it stores the
 * activity and inflates the layout that onViewCreated, ClickListener and LoginAccount search for
 * their fields. The login button sends the typed account and password in an asynchronous request.
 * A reply with status "1" stores the user data through XlAccountAPI, notifies the login listener
 * and closes the screen; any other result shows an error dialog. Back and finish close the
 * fragment or end the activity, depending on the same flag.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalrovel.sdk.ibridge.Firebase;

import java.util.HashMap;

import org.json.JSONObject;

public class XlLoginImp
{
	final String TAG = "XlLoginImp";
	Activity m_MainAC;

	/**
	 * Set in onViewCreated. When true, finish removes XlLoginFragment and Back shows the startup
	 * fragment first. When false, finish ends the activity, and resume and pause are reported to
	 * the lifecycle listener.
	 */
	boolean m_bIsFragment;

	View m_View;

	/**
	 * Values from the last submit, kept so the completion callback saves exactly the credentials
	 * that were sent, even if the fields have changed since.
	 */
	String mLoginAccount = "";
	String mLoginPassword = "";

	String[] RequirePermissionList = new String[] { };

	/**
	 * Sets up the host window and inflates the login layout without attaching it. The caller, such
	 * as the fragment's onCreateView, adds the returned view.
	 */
	public View onCreate(Activity _mainAc, Bundle savedInstanceState)
	{
		Log.i(TAG,"onCreate");
		m_MainAC = _mainAc;
		m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		XlUtil.DisableFontScale(m_MainAC);

		int nLayoutID = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_login_account");
		m_View = m_MainAC.getLayoutInflater().inflate(nLayoutID, null, false);
		return m_View;
	}

	public void onViewCreated(boolean _bIsFragment)
	{
		m_bIsFragment = _bIsFragment;
		if(m_bIsFragment)
		{
			// In fragment mode the root layout drops its background and takes every touch, hiding
			// the keyboard. Returning true stops a tap on empty space from reaching anything else.
			LinearLayout linearLayout = (LinearLayout) m_View.findViewById(m_MainAC.getResources().getIdentifier("xl_login_rootlayout", "id", m_MainAC.getPackageName()));
			linearLayout.setBackground(null);
			linearLayout.setClickable(true);
			linearLayout.setOnTouchListener(
					new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							XlUtil.hideSoftKeyboard(m_MainAC,m_View);
							return true;
						}
					});
		}

		int id = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_username");
		int pwId = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_password");
		EditText etUsername = (EditText) m_View.findViewById(id);
		EditText etPassword = (EditText) m_View.findViewById(pwId);
		// The XlUtil filters limit which characters can be typed into each field.
		etUsername.setFilters(XlUtil.GetAccountInputFilter());
		etPassword.setFilters(XlUtil.GetPasswordInputFilter());

		ClickListener();

		int backId = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_back");
		ImageButton backBtn = (ImageButton) m_View.findViewById(backId);
		if (backBtn!=null)
		{
			backBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		// Applies the shared button touch effect, the same one ClickListener gives the login
		// button.
		XlUtil.setBtnTouchEffect(backBtn);

		XlUtil.configRequestedOrientation(m_MainAC);
		Log.d(TAG,"create done");
	}

	void ClickListener()
	{
		int id = XlUtil.GetResourceIdByName(m_MainAC, "id", "x_LoginBtn");
		Button loginBtn = (Button) m_View.findViewById(id);
		loginBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				LoginAccount();
			}
		});
		XlUtil.setBtnTouchEffect(loginBtn);

	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}   //Runtime to check permission

	/**
	 * Reads both fields when the button is clicked and builds the request URL from the account and
	 * password arguments. It then starts a performance trace keyed by the login method name and
	 * runs the request; the callback stops the same trace.
	 */
	void LoginAccount()
	{
		EditText aEt = (EditText) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_username"));
		mLoginAccount = aEt.getText().toString();

		EditText pwEt = (EditText) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_password"));
		mLoginPassword = pwEt.getText().toString();

		HashMap<String,String> map = new HashMap<String,String>();

		XlAccountAPI.MakeArg(map, XlAccountAPI.METHOD_ARGUMENT_KEY_ACCOUNT, mLoginAccount);
		XlAccountAPI.MakeArg(map, XlAccountAPI.METHOD_ARGUMENT_KEY_PASSWORD, mLoginPassword);
		String url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_LOGIN, map);

		if(XlUtil.DEBUG_LOG)Log.i(TAG,url);

		Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_LOGIN], null);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
		{
			@Override
			public void onCompleted(String result)
			{
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_LOGIN]);
				if(XlUtil.DEBUG_LOG)Log.i(TAG,"Result: "+result);
				// Starts at "-1", so a null or empty reply reaches the error dialog with that
				// value. For example, a reply of "" leaves status "-1" and root null, so
				// showAPIConnectionErrDialog receives "-1" and null.
				String status = "-1";
				JSONObject root = null;
				boolean LoginSuccess = false;
				try
				{
					if(result == null || result.length() == 0){}
					else
					{
						root = new JSONObject(result);
						status = root.getString("status");
						// Only status "1" counts as success. data is read as a string and parsed
						// again, which works whether the server sends an object or a JSON-encoded
						// string.
						if(status.equals("1"))
						{
							// The password is saved before the data fields are read. If a field
							// such as token is missing, getString throws, and the catch leaves
							// LoginSuccess false while status is already "1". The dialog then
							// shows "1" along with the parsed root.
							XlUtil.SavePassword(m_MainAC, mLoginAccount, mLoginPassword);
							JSONObject data = new JSONObject(root.getString("data"));

							XlAccountAPI.SaveUserID(data.getString("id"));
							XlAccountAPI.SaveUserName(mLoginAccount);
							XlAccountAPI.SaveUserPassword(mLoginPassword);
							XlAccountAPI.SetToken(data.getString("token"));
							XlAccountAPI.SetShowAgeList(data.getString("age_list"));
							XlAccountAPI.SetDefaultServer(data.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(data.getString("retvar"));
							XlAccountAPI.setIAPStoreList(data.getJSONArray("iap_list"));
							XlAccountAPI.SetLoginStatus( XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN );
							// Set last, so any exception above leaves it false and sends the reply
							// to the error dialog.
							LoginSuccess = true;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if(LoginSuccess)
				{
					// Call login succesful.
					if(XlAccountAPI.m_Inst != null)
					{
						// If m_Inst is null, no listener is called, the screen stays open and no
						// dialog appears.
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener( XlAccountAPI.LOGIN_SUCCEEDED );
						m_MainAC.setResult(Activity.RESULT_OK);
						finish();
					}
				}
				else
				{
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, root);
				}
			}
		});
		task.execute(url);
	}

	/**
	 * A RESULT_OK for any of the six listed request codes closes this screen. Every other code or
	 * result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case XlAccountAPI.LOGIN_REQUEST_CODE:
			case XlAccountAPI.CREATE_REQUEST_CODE:
			case XlAccountAPI.RESULT_REQUEST_CODE:
			case XlAccountAPI.FASTIN_REQUEST_CODE:
			case XlAccountAPI.LINK_REQUEST_CODE:
			case XlAccountAPI.LOGINED_REQUEST_CODE:
				if(resultCode == Activity.RESULT_OK)
				{
					finish();
				}
				break;
			default:
				break;
		}
	}

	public void onStart(){}
	public void onResume()
	{
		// Only activity mode reports resume and pause.
		if(!m_bIsFragment && XlAccountAPI.m_Inst != null)
		{
			XlAccountAPI.m_Inst.notifyOnLifeCycleListener( XlAccountAPI.LC_RESUME );
		}
	}
	public void onPause()
	{
		if(!m_bIsFragment && XlAccountAPI.m_Inst != null)
		{
			XlAccountAPI.m_Inst.notifyOnLifeCycleListener( XlAccountAPI.LC_PAUSE );
		}
	}
	public void onStop(){}
	public void onDestroy(){}

	/**
	 * In fragment mode, Back first shows the startup fragment and then removes this one. In
	 * activity mode, it only ends the activity.
	 */
	public void onBackPressed()
	{
		Log.i(TAG,"onBackPressed");
		if(m_bIsFragment)
		{
			toStartUpView();
		}
		finish();
	}

	public void finish()
	{
		if(m_bIsFragment)
		{
			if(XlLoginFragment.getInstance()!=null)
			{
				// The keyboard is hidden against the fragment's view before removal, while that
				// view still exists.
				XlUtil.hideSoftKeyboard(m_MainAC,XlLoginFragment.getInstance().getView());
				XlLoginFragment.getInstance().finish();
			}
		}
		else
		{
			m_MainAC.finish();
		}
	}

	void toStartUpView()
	{
		if(m_bIsFragment)
		{
			XlStartupFragment.instanceView(m_MainAC,"");
		}
		else
		{
			Intent intent = new Intent(m_MainAC.getApplicationContext(), XlStartupActivity.class);
			m_MainAC.startActivityForResult(intent, 6005);
		}
	}

}
