/*
 * Hosts the logged-in screen in a plain Activity: an XlLoginedImp builds the content view and
 * receives the lifecycle, activity result, permission and BACK callbacks passed on from here.
 * Lifecycle calls go to the superclass first and then to the Imp; permission results and BACK go
 * to the Imp alone. The base context is wrapped with the saved language before creation, so
 * everything the screen loads appears in that language.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Logged-in screen (XlLoginedImp) as its own Activity, for XlAccountAPI.m_bIsFragment == false.
 */
public class XlLoginedActivity extends Activity
{
	final String TAG = "XlLoginedActivity";
	XlLoginedImp	m_XlLoginedImp;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Done here, ahead of onCreate, so that every resource the Imp fetches through this
		// context is already localized.
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_XlLoginedImp = new XlLoginedImp();
		// The view the Imp returns becomes the content view, and only then does onViewCreated run.
		setContentView(m_XlLoginedImp.onCreate(this, savedInstanceState));
		m_XlLoginedImp.onViewCreated(false);
		Log.i(TAG,"create done");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// BACK goes to the screen, which decides whether to close (it may only switch a sub-layout).
	@Override
	public void onBackPressed()
	{
		// Without the superclass call, the Activity closes only if the Imp ends it itself.
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onBackPressed();
	}
}
