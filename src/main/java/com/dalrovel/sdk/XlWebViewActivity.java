/*
 * Hosts the SDK web page in its own Activity: onCreate builds the XlWebViewImp, reads the UI type
 * from the intent, sets the returned view, then calls onViewCreated. Each later lifecycle
 * callback, activity result and BACK press is forwarded to that object. Permission results go to
 * XlUtil instead.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.Serializable;

/**
 * SDK web page (XlWebViewImp) as its own Activity, for XlAccountAPI.m_bIsFragment == false. Extras:
 * "weburl" (read by XlWebViewImp) and "ui_type" (an XlWebViewImp.EUITYPE, NONE when absent).
 */
public class XlWebViewActivity extends Activity
{
	final String TAG = getClass().getSimpleName();
	XlWebViewImp	m_XlWebViewImp;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// attachBaseContext runs before onCreate, so wrapping the context here makes every
		// resource this Activity loads use the saved language.
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_XlWebViewImp = new XlWebViewImp();
		setContentView(createView(savedInstanceState));
		// This runs only after setContentView, so the view it refers to is already attached to the
		// Activity.
		m_XlWebViewImp.onViewCreated(false);
		Log.i(TAG,"create done");
	}

	/** The page's view, in the intent's "ui_type". */
	View createView(Bundle savedInstanceState)
	{
		XlWebViewImp.EUITYPE eType = XlWebViewImp.EUITYPE.NONE;
		Serializable kType = getIntent().getSerializableExtra("ui_type");
		// instanceof is false for null too, so a missing or wrongly typed extra leaves eType as
		// NONE.
		if (kType instanceof XlWebViewImp.EUITYPE)
			eType = (XlWebViewImp.EUITYPE) kType;
		return m_XlWebViewImp.onCreate(this, savedInstanceState, eType, false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if ( m_XlWebViewImp != null ) m_XlWebViewImp.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if ( m_XlWebViewImp != null ) m_XlWebViewImp.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if ( m_XlWebViewImp != null ) m_XlWebViewImp.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if ( m_XlWebViewImp != null ) m_XlWebViewImp.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( m_XlWebViewImp != null ) m_XlWebViewImp.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if ( m_XlWebViewImp != null ) m_XlWebViewImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// super is not called; XlUtil handles every permission answer.
		XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// The page's own BACK handling (history, then close) is in XlWebViewImp.
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is not called, so BACK closes this Activity only when XlWebViewImp
		// does so itself.
		if ( m_XlWebViewImp != null ) m_XlWebViewImp.onBackPressed();
	}
}
