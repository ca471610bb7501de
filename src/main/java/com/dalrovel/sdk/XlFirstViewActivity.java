/*
 * Activity that hosts the queued page sequence. It applies the saved language to its base context,
 * keeps the screen on and inflates its layout. It then initialises XlFirstViewAPI with itself and
 * shows the first page inside the container of its content view. The back key is swallowed, so
 * pages close only through XlFirstViewAPI.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class XlFirstViewActivity extends Activity {

	final String TAG = "XlFirstViewActivity";
	Activity	 m_ThisAC;
	View 		 m_View;
	
	String[] RequirePermissionList = {};
	
	 @Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped with the stored language before super receives it, so every
		// resource lookup uses that locale.
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 XlUtil.DisableFontScale(this);
    	 // 螢幕常亮
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
    	 // setContentView
         int nLayoutID = XlUtil.GetResourceIdByName(this, this.getPackageName(), "layout", "x_firstview_activity");
         // The inflated view is stored in m_View and set as content in one step.
         setContentView(m_View = getLayoutInflater().inflate(nLayoutID, null));
         m_ThisAC = this;
         // Init must come before showFirstView, which returns immediately while no activity is
         // registered.
         XlFirstViewAPI.Init(m_ThisAC);
         // The parent of the content view is the window's content container, which already has an
         // id, so the page fragment is added alongside the inflated layout.
         XlFirstViewAPI.showFirstView((ViewGroup)m_View.getParent());
    	 Log.i(TAG,"create done");	 
    }
	 
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// permssion
    	XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are only logged; they do not close anything here.
		Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
	}
	 
	/**
	 * Back returns true without calling super, so it never closes the activity; all other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true; 
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			Log.i(TAG, "onKeyDown back");
			// do nothing
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
       
	}
}
