/*
 * Hosts the register screen in a plain Activity. It builds XlCreateImp's view in onCreate and
 * forwards each lifecycle, result, permission and BACK callback it overrides to that same
 * instance.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Register screen (XlCreateImp) as its own Activity, for XlAccountAPI.m_bIsFragment == false.
 */
public class XlCreateActivity extends Activity
{
	final String TAG = "XlCreateActivity";
	XlCreateImp	m_XlCreateImp;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// The base context is wrapped with the saved language before anything uses it, so the
		// screen's resources come out in that language.
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_XlCreateImp = new XlCreateImp();
		// onCreate returns the root view, and onViewCreated runs only after that view is the
		// content view. Passing false marks the activity host, while the fragment hosts pass true.
		setContentView(m_XlCreateImp.onCreate(this, savedInstanceState));
		m_XlCreateImp.onViewCreated(false);
		Log.i(TAG,"create done");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if ( m_XlCreateImp != null ) m_XlCreateImp.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if ( m_XlCreateImp != null ) m_XlCreateImp.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if ( m_XlCreateImp != null ) m_XlCreateImp.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if ( m_XlCreateImp != null ) m_XlCreateImp.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( m_XlCreateImp != null ) m_XlCreateImp.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
		if ( m_XlCreateImp != null ) m_XlCreateImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if ( m_XlCreateImp != null ) m_XlCreateImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// BACK goes to the screen, which decides whether to close (it may only switch a sub-layout).
	@Override
	public void onBackPressed()
	{
		if ( m_XlCreateImp != null ) m_XlCreateImp.onBackPressed();
	}
}
