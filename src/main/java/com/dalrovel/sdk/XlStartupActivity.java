/*
 * Hosts the startup account screen in an activity of its own. The saved SDK language is applied to
 * the base context before anything is inflated. onCreate builds the screen's view through
 * XlStartupImp and sets it as the content. After that, each lifecycle step, activity result,
 * permission answer and BACK press is passed on to that same screen object.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Startup account screen (XlStartupImp) as its own Activity, for XlAccountAPI.m_bIsFragment == false.
 */
public class XlStartupActivity extends Activity
{
	final String TAG = "XlStartupActivity";
	XlStartupImp	m_XlStartupImp;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wrapping the base context here, before any resources load, makes every string and layout
		// of this screen use the saved SDK language, or the device language when none is saved.
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_XlStartupImp = new XlStartupImp();
		setContentView(m_XlStartupImp.onCreate(this, savedInstanceState));
		// Runs after setContentView, so the view returned by the screen's onCreate is already
		// attached when the screen finishes setting itself up.
		m_XlStartupImp.onViewCreated(false);
		Log.i(TAG,"create done");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if ( m_XlStartupImp != null ) m_XlStartupImp.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if ( m_XlStartupImp != null ) m_XlStartupImp.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if ( m_XlStartupImp != null ) m_XlStartupImp.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if ( m_XlStartupImp != null ) m_XlStartupImp.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( m_XlStartupImp != null ) m_XlStartupImp.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
		if ( m_XlStartupImp != null ) m_XlStartupImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The answer is forwarded without calling super, so the screen handles the result of any
		// permission request made from this activity.
		if ( m_XlStartupImp != null ) m_XlStartupImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// BACK goes to the screen, which decides whether to close (it may only switch a sub-layout).
	@Override
	public void onBackPressed()
	{
		if ( m_XlStartupImp != null ) m_XlStartupImp.onBackPressed();
	}
}
