/*
 * Hosts the account-login screen as a full-screen fragment and hands its view, lifecycle calls,
 * Back key and activity results to an XlLoginImp. instanceView puts a single instance over the
 * activity's content area and keeps it in a static slot. XlLoginImp reads that slot through
 * getInstance when it needs to close the screen. finish removes the fragment and empties the slot.
 * onAttach has to store the host activity before onCreateView, because the helper inflates the
 * login layout from it.
 */
package com.dalrovel.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class XlLoginFragment extends Fragment
{
	static final String TAG = "XlLoginFragment";
	/**
	 * Live instance or null. instanceView checks it so that only one login fragment is added at a
	 * time; finish and onCreateView change it.
	 */
	static XlLoginFragment m_XlLoginFragment = null;


	View		mView;
	Button		mLinkButton;
	/**
	 * Host activity from onAttach, passed to XlLoginImp so it can inflate views and close the
	 * screen.
	 */
	Activity    m_MainAC;
	/**
	 * Null until onCreateView, so the forwarding methods check it before use.
	 */
	XlLoginImp	m_XlLoginImp;

	boolean bIsAccount = false;
	boolean bIsToStartup = false;

	/**
	 * Places a new instance in android.R.id.content under TAG and records TAG with XlAccountAPI.
	 * If an instance is already registered, the call only logs.
	 */
	public static void instanceView(Activity _mainAc, String _title)
	{
		Log.i(TAG,"instanceView");
		if(m_XlLoginFragment == null)
		{
			FragmentManager fragmentManager = _mainAc.getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Assigned before the commit runs, so a repeated call cannot add a second copy.
			m_XlLoginFragment = new XlLoginFragment();
			transaction.replace(android.R.id.content, m_XlLoginFragment,TAG);
			// Allowing state loss avoids an exception when the activity has already saved its
			// state.
			transaction.commitAllowingStateLoss();
			XlAccountAPI.setNowFragmentTAG(TAG);
		}
		else
			Log.i(TAG,"m_XlLoginFragment != null");

	}

	public static XlLoginFragment getInstance()
	{
		return m_XlLoginFragment;
	}

	/**
	 * Called by XlLoginImp after a successful login, a Back press or a successful activity result.
	 * It removes the fragment only while the manager still holds one under TAG, and does nothing
	 * if the host or the slot is missing.
	 */
	public void finish()
	{
		Log.i(TAG,"finish");
		if(m_MainAC != null && m_XlLoginFragment != null)
		{
			if (m_MainAC.getFragmentManager().findFragmentByTag(TAG) !=null)
			{
				m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
			m_XlLoginFragment = null;
		}
	}

	@Override
	public void onAttach(Context context)
	{
		// The language-adjusted context goes to super, and the original context is cast and kept
		// as the host activity.
		Context activityCtx = XlUtil.setLanguage(context, XlUtil.loadLanguage(context));
		super.onAttach(activityCtx);
		m_MainAC = (Activity) context;
	}

	/**
	 * Before API 23 only this overload is called, so it is the only place the host gets stored on
	 * those versions.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Activity activity)
	{
		XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			m_MainAC = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i(TAG,"onCreateView");
		// Re-registers the slot for instances the framework rebuilt on its own.
		m_XlLoginFragment = this;
		m_XlLoginImp = new XlLoginImp();
		return m_XlLoginImp.onCreate(m_MainAC,savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// true switches XlLoginImp into fragment mode. In that mode, finish removes this fragment
		// instead of ending the activity.
		m_XlLoginImp.onViewCreated(true);

		// 解決的在Activity下的Fragment用getView().setOnKeyListener(...)監測不到Back鍵的方法
		getView().setFocusableInTouchMode(true);
		// Focus has to be on the root view for the key listener below to receive Back.
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				if( keyCode == KeyEvent.KEYCODE_BACK )
				{
					// Both the down and up events are consumed so the activity ignores Back, and
					// onBackPressed runs once, on release.
					if(event.getAction() == KeyEvent.ACTION_UP ) { m_XlLoginImp.onBackPressed(); }
					return true;
				}
				return false;
			}
		} );
		Log.i(TAG,"onViewCreated");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if ( m_XlLoginImp != null ) m_XlLoginImp.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if ( m_XlLoginImp != null ) m_XlLoginImp.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if ( m_XlLoginImp != null ) m_XlLoginImp.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if ( m_XlLoginImp != null ) m_XlLoginImp.onStop();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The static slot is not changed here; only finish or the next onCreateView changes it.
		if ( m_XlLoginImp != null ) m_XlLoginImp.onDestroy();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		if ( m_XlLoginImp != null )  m_XlLoginImp.onActivityResult(requestCode,resultCode,data);
	}
}
