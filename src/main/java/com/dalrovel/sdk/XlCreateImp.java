/*
 * Runs an account-creation screen that can be hosted either by an activity or inside a fragment.
 * onCreate inflates the layout and must run before onViewCreated, which finds the edit fields in
 * it, wires the back and register buttons and records which host mode applies. A register tap logs
 * attempt events, then CreateAccount checks the input and sends an asynchronous web request. Its
 * JSON reply either stores the new user's data through XlAccountAPI and shows a success dialog, or
 * shows a connection error dialog. The hosting mode decides whether finish closes a fragment or
 * the host activity.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalrovel.sdk.ibridge.AppsFlyer;
import com.dalrovel.sdk.ibridge.Firebase;
import com.dalrovel.sdk.ibridge.JFBAppEvent;

import java.util.HashMap;

import org.json.JSONObject;

public class XlCreateImp {
	final String TAG = "XlCreateImp";
	
	/**
	 * Host activity set in onCreate; it supplies resources and dialogs and is what gets finished
	 * in activity mode.
	 */
	Activity m_MainAC;
	/**
	 * Null until onCreate inflates it; onViewCreated and ClickListener look up every widget
	 * through it.
	 */
	View	m_View;			// main view
	/**
	 * Set in onViewCreated; decides how finish and onBackPressed close the screen and whether
	 * pause and resume are forwarded to XlAccountAPI.
	 */
	boolean m_bIsFragment;
	
	EditText accountEdit;
	EditText passwordEdit;
	EditText password_ConfirmEdit;
	/**
	 * Captured on each register tap and read again inside the asynchronous completion callback
	 * when the password is saved locally.
	 */
	String mCreateAccount   = "";
	String mCreatePassword = "";

	String[] RequirePermissionList = {};
	
	/**
	 * Returns the inflated view for the caller to attach; passing a null root means the layout
	 * root's XML layout params are not applied until it is added to a parent.
	 */
	public View onCreate(Activity MainAC, Bundle savedInstanceState){
		Log.i(TAG,"onCreate");
		m_MainAC = MainAC;
		// 螢幕常亮
		m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		XlUtil.DisableFontScale(m_MainAC);
		// init m_View
		int nLayoutID = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_create_account");
		LayoutInflater inflater = m_MainAC.getLayoutInflater();
		m_View = inflater.inflate(nLayoutID, null, false);
		return m_View;
	}
	public void onViewCreated(boolean bIsFragment) {
		m_bIsFragment = bIsFragment;
		// fragment
		if (m_bIsFragment) {
			LinearLayout rootlayout = m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "xl_ca_rootlayout"));
			rootlayout.setBackground(null);
			rootlayout.setClickable(true);
			rootlayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					XlUtil.hideSoftKeyboard(m_MainAC, m_View);
					return true;
				}
			});
		}
		// edittext
		accountEdit = (EditText) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_create_username"));
		// Input filters come from XlUtil; the 6 to 15 length rule is enforced separately in
		// CreateAccount.
		accountEdit.setFilters(XlUtil.GetAccountInputFilter());
		passwordEdit = (EditText) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_create_password"));
		passwordEdit.setFilters(XlUtil.GetPasswordInputFilter());
		password_ConfirmEdit = (EditText) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_password_confirm"));
		password_ConfirmEdit.setFilters(XlUtil.GetPasswordInputFilter());
    	 // listener
		ClickListener();
		// back
		ImageButton backBtn = (ImageButton) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_back"));
		// The back button is optional in the layout, so it is wired only when present.
		if(backBtn != null){
			XlUtil.setBtnTouchEffect(backBtn);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
    	// config orient
    	XlUtil.configRequestedOrientation(m_MainAC);
    	Log.i(TAG,"create done");	 
    }
	
	/**
	 * In fragment mode the AppCompat flag picks which fragment singleton to close, hiding the
	 * keyboard first; if that instance is null nothing is closed. In activity mode the host
	 * activity is finished.
	 */
	public void finish(){
		if(m_bIsFragment){
			 if(XlAccountAPI.m_bIsAppCompatActivity){
				 if (XlCreateAndroidxFragment.getInstance() != null) {
					 XlUtil.hideSoftKeyboard(m_MainAC, XlCreateAndroidxFragment.getInstance().getView());
					 XlCreateAndroidxFragment.getInstance().finish();
				 }
			 }else{
				 if (XlCreateFragment.getInstance() != null) {
					 XlUtil.hideSoftKeyboard(m_MainAC, XlCreateFragment.getInstance().getView());
					 XlCreateFragment.getInstance().finish();
				 }
			 }
		 }else{
			 m_MainAC.finish();
		 }	
	}
	
	/**
	 * In fragment mode the startup view is brought up before this screen closes; in activity mode
	 * the screen simply finishes.
	 */
	public void onBackPressed(){
		Log.i(TAG, "onBackPressed");
		if (m_bIsFragment) {
			toStartUpView();
		 }
		 finish();
	}
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// permssion
		XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	 
	public void onStart(){

	}
	public void onStop(){

	}
	/**
	 * Pause and resume are forwarded only when activity-hosted, and only if the XlAccountAPI
	 * instance exists.
	 */
	public void onPause(){
		if(!m_bIsFragment){
			if(XlAccountAPI.m_Inst!=null)
				XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_PAUSE);
		}
	}
	public void onResume(){
		if(!m_bIsFragment){
			if(XlAccountAPI.m_Inst!=null)
				XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_RESUME);
		}
	}
	/**
	 * Any RESULT_OK closes this screen whatever the request code, including a result from the
	 * startup activity opened with request 6005.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			finish();
		}
	}
	public void onDestroy(){

	}
	
	/**
	 * The four attempt events fire before validation, so a tap that fails a length check is still
	 * counted as an attempt.
	 */
	void ClickListener() {
		//註冊
		Button button = (Button) m_View.findViewById(XlUtil.GetResourceIdByName(m_MainAC, "id", "x_CreateNewBtn"));
		XlUtil.setBtnTouchEffect(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	XlHttpLog.XlEvent_AccountMakeTry("create");
            	AppsFlyer.AppsFlyerEventAccountMakeTry("create");
            	Firebase.EventAccountMakeTry("create");
            	JFBAppEvent.FBEventAccountMakeTry("create");

				CreateAccount();		 
            }
        });
	}


	/**
	 * Checks run in order and the first failure shows its dialog and stops: account length,
	 * password length, then confirmation. For example, account "abc" (3 characters) shows x_err_ac
	 * and the password is not looked at. Both lengths must be 6 to 15 inclusive, so "abcdef"
	 * passes and a 16-character value fails.
	 */
	void CreateAccount(){
        mCreateAccount = accountEdit.getText().toString(); 
		mCreatePassword = passwordEdit.getText().toString(); 
		
		if( mCreateAccount.length() < 6 || mCreateAccount.length() > 15) {
			// Fail
			String strInfo = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_err_ac"));
			XlUtil.GetDialog(m_MainAC, "", strInfo).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	           }
	        }).show();
		}
		else if( mCreatePassword.length() < 6 || mCreatePassword.length() > 15) {
			// Fail
			String strInfo = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_err_pw"));
			XlUtil.GetDialog(m_MainAC, "", strInfo).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int which) {
		           }
		       }).show();
		}
		else if( false == password_ConfirmEdit.getText().toString().equals(mCreatePassword) ){
			// Fail
			Log.i(TAG, "CreateAccount deny");
			String strInfo = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_err_cpw"));
			XlUtil.GetDialog(m_MainAC, "", strInfo).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				          @Override
				          public void onClick(DialogInterface dialog, int which) {
				          }
				      }).show();
		}
		else
		{	
			Log.i(TAG, "CreateAccount allow ");
			// Open HTTP
			HashMap<String, String> args = new HashMap<String, String>();
			XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGUMENT_KEY_ACCOUNT, mCreateAccount);
			XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGUMENT_KEY_PASSWORD, mCreatePassword);
			// Account and password travel as arguments built into the request URL.
			String strURL = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_CREATE_ACCOUNT, args);
			if(XlUtil.DEBUG_LOG)Log.i(TAG, strURL);
			
			// The trace is keyed by the method name and stopped at the start of onCompleted.
			Firebase.performanceTraceStart(XlAccountAPI.kMethod[XlAccountAPI.METHOD_CREATE_ACCOUNT], null);
			XlWebDataAsynTask asyn = new XlWebDataAsynTask(m_MainAC);
			asyn.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){
				@Override
				public void onCompleted(String result) {
					Firebase.performanceTraceStop(XlAccountAPI.kMethod[XlAccountAPI.METHOD_CREATE_ACCOUNT]);
					if(XlUtil.DEBUG_LOG)Log.i(TAG, result);
					boolean ok = false;
					String status = "-1";
    				JSONObject jsonData = null;
    				if(result != null && result.length() !=0){
    					try{
    						jsonData = new JSONObject(result);
    						status = jsonData.getString("status");	   						
    						if(status.equals("1")){
    							// store password
    							XlUtil.SavePassword(m_MainAC, mCreateAccount, mCreatePassword);
    							// data					    					
    							JSONObject userData = new JSONObject(jsonData.getString("data"));
    							XlAccountAPI.SaveUserID(userData.getString("id"));
    							XlAccountAPI.SaveUserName(userData.getString("account_name"));
    							XlAccountAPI.SaveUserPassword(userData.getString("password"));
    							XlAccountAPI.SetToken(userData.getString("token"));
    							XlAccountAPI.SetShowAgeList(userData.getString("age_list"));
    							XlAccountAPI.SetDefaultServer(userData.getString("default_server"));
    							XlAccountAPI.SetRetvarJSON(userData.getString("retvar"));
    							XlAccountAPI.setIAPStoreList(userData.getJSONArray("iap_list"));
    							// The login status is set only after every field above has been
    							// read without throwing.
    							XlAccountAPI.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
    							ok = true;
    							XlHttpLog.XlEvent_AccountMakeOk("create");
    							AppsFlyer.AppsFlyerEventAccountMakeOk("create");
    							JFBAppEvent.FBEventAccountMakeOk("create");
    							Firebase.EventAccountMakeOk("create");
    							if(XlAccountAPI.m_Inst!=null){
    								XlAccountAPI.m_Inst.notifyOnRegisterProcessListener("create");
    							}
    						}
    					}catch(Exception e){
    						e.printStackTrace();
    					}
    				}
    				if(ok){
    					// success
    					String strInfo = m_MainAC.getResources().getString(XlUtil.GetResourceIdByName(m_MainAC, "string", "x_create_ok"));
    					XlUtil.GetDialog(m_MainAC, "", strInfo).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    					@Override
		    					public void onClick(DialogInterface dialog, int which) {
		    					// The result is set and the screen finished only when the
		    					// XlAccountAPI instance exists; otherwise OK just dismisses the
		    					// dialog.
		    					if(XlAccountAPI.m_Inst!=null){
		    						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
		    						m_MainAC.setResult(Activity.RESULT_OK);
		    	        	        finish();
		    					}
		    					}
		    				}).show();
    				}else{
    					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, jsonData);
    				}
				}
			});
			asyn.execute(strURL);
		}
	
	}
		
	/**
	 * Fragment mode swaps in the startup fragment view; activity mode launches the startup
	 * activity with request code 6005.
	 */
	void toStartUpView(){
		if (m_bIsFragment) {
			XlStartupFragment.instanceView(m_MainAC, "");
		} else {
			Intent intent = new Intent(m_MainAC.getApplicationContext(), XlStartupActivity.class);
			m_MainAC.startActivityForResult(intent, 6005);
		}
	}	
	
	
}
