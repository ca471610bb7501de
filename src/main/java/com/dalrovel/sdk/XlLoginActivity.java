/*
 * Hosts the account login screen in a plain Activity: an XlLoginImp builds the content view and
 * receives the lifecycle, activity result, permission and BACK callbacks passed on from here.
 * Every lifecycle call reaches the superclass first and the Imp second, while permission results
 * and BACK go only to the Imp. The saved language is applied to the base context before creation,
 * so the screen's resources load in that language.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Account login screen (XlLoginImp) as its own Activity, for XlAccountAPI.m_bIsFragment == false.
 */
public class XlLoginActivity extends Activity
{
	final String TAG = "XlLoginActivity";
	XlLoginImp	m_XlLoginImp;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wrapping the context here, before onCreate, is what makes later resource lookups use the
		// saved language.
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_XlLoginImp = new XlLoginImp();
		setContentView(m_XlLoginImp.onCreate(this, savedInstanceState));
		m_XlLoginImp.onViewCreated(false);
		Log.i(TAG,"create done");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The null check covers any callback arriving before onCreate has set the Imp.
		if ( m_XlLoginImp != null ) m_XlLoginImp.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if ( m_XlLoginImp != null ) m_XlLoginImp.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if ( m_XlLoginImp != null ) m_XlLoginImp.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if ( m_XlLoginImp != null ) m_XlLoginImp.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( m_XlLoginImp != null ) m_XlLoginImp.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
		if ( m_XlLoginImp != null ) m_XlLoginImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if ( m_XlLoginImp != null ) m_XlLoginImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// BACK goes to the screen, which decides whether to close (it may only switch a sub-layout).
	@Override
	public void onBackPressed()
	{
		if ( m_XlLoginImp != null ) m_XlLoginImp.onBackPressed();
	}
}
