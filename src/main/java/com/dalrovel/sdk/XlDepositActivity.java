package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Deposit (store) page opened by XlAccountAPI.OpenDeposite, always as an Activity: an XlWebViewImp
 * with the default UI type, showing the extra "weburl".
 */
public class XlDepositActivity extends Activity
{
	final String TAG = "XlDepositActivity";
	XlWebViewImp	m_XlWebViewImp;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_XlWebViewImp = new XlWebViewImp();
		setContentView(m_XlWebViewImp.onCreate(this, savedInstanceState));
		m_XlWebViewImp.onViewCreated(false);
		Log.i(TAG,"create done");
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
		XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// The page's own BACK handling (history, then close) is in XlWebViewImp.
	@Override
	public void onBackPressed()
	{
		if ( m_XlWebViewImp != null ) m_XlWebViewImp.onBackPressed();
	}
}
