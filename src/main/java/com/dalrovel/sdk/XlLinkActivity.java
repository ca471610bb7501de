/*
 * Hosts the account link screen in a plain Activity: an XlLinkImp builds the content view and
 * receives every lifecycle, result, permission and BACK callback passed on from here. Each
 * callback is forwarded after the Activity's own handling, except permission results and BACK,
 * which skip the superclass. The base context is swapped for one in the saved language before
 * anything else runs, so every string the screen loads follows that choice.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Account link screen (XlLinkImp) as its own Activity, for XlAccountAPI.m_bIsFragment == false.
 */
public class XlLinkActivity extends Activity
{
	final String TAG = "XlLinkActivity";
	XlLinkImp	m_XlLinkImp;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// This has to happen here, before onCreate, because resources fetched later come through
		// this wrapped base context.
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_XlLinkImp = new XlLinkImp();
		// The Imp inflates and returns its root view; onViewCreated runs only after that view has
		// become the content view.
		setContentView(m_XlLinkImp.onCreate(this, savedInstanceState));
		m_XlLinkImp.onViewCreated(false);
		Log.i(TAG,"create done");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if ( m_XlLinkImp != null ) m_XlLinkImp.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if ( m_XlLinkImp != null ) m_XlLinkImp.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if ( m_XlLinkImp != null ) m_XlLinkImp.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if ( m_XlLinkImp != null ) m_XlLinkImp.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( m_XlLinkImp != null ) m_XlLinkImp.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
		if ( m_XlLinkImp != null ) m_XlLinkImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if ( m_XlLinkImp != null ) m_XlLinkImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// BACK goes to the screen, which decides whether to close (it may only switch a sub-layout).
	@Override
	public void onBackPressed()
	{
		if ( m_XlLinkImp != null ) m_XlLinkImp.onBackPressed();
	}
}
