/*
 * Hosts a full-screen fragment whose view and behaviour come from an XlLoginedImp helper, to which
 * it passes each lifecycle call, the Back key and activity results. instanceView covers the
 * activity's content area with one instance and records it in a static slot. getInstance returns
 * the slot, and finish removes the fragment and empties the slot. Because the helper inflates its
 * view from the host activity, onAttach must store that activity before onCreateView runs.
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

public class XlLoginedFragment extends Fragment
{
	static final String TAG = "XlLoginedFragment";
	/**
	 * Currently registered instance, or null. It controls whether instanceView adds a new
	 * fragment, and it is emptied by finish and by onDestroy of the same instance.
	 */
	static XlLoginedFragment m_XlLoginedFragment = null;

	View		mView;
	Button		mLinkButton;
	/**
	 * Host activity recorded during attach and given to the helper for inflating.
	 */
	Activity    m_MainAC;
	/**
	 * Created in onCreateView; the forwarding methods skip it while it is still null.
	 */
	XlLoginedImp	m_XlLoginedImp;

	boolean bIsAccount = false;
	boolean bIsToStartup = false;

	/**
	 * Puts a new fragment under TAG into android.R.id.content and tells XlAccountAPI that TAG is
	 * now shown. If the slot is already set, the call only logs. _title is unused.
	 */
	public static void instanceView(Activity _mainAc, String _title)
	{
		Log.i(TAG,"instanceView");
		if(m_XlLoginedFragment == null)
		{
			FragmentManager fragmentManager = _mainAc.getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The slot is filled before the transaction actually runs, which closes the gap in
			// which a quick second call could add a duplicate.
			m_XlLoginedFragment = new XlLoginedFragment();
			transaction.replace(android.R.id.content, m_XlLoginedFragment,TAG);
			// Committing with state loss allowed keeps this from throwing once the activity's
			// state has been saved.
			transaction.commitAllowingStateLoss();
			XlAccountAPI.setNowFragmentTAG(TAG);
		}
		else
			Log.i(TAG,"m_XlLoginedFragment != null");
	}

	public static XlLoginedFragment getInstance()
	{
		return m_XlLoginedFragment;
	}

	/**
	 * Removes the fragment only if the manager still finds one tagged TAG, then empties the slot.
	 * Without a stored host or a registered instance, nothing is done.
	 */
	public void finish()
	{
		Log.i(TAG,"finish");
		if(m_MainAC != null && m_XlLoginedFragment != null)
		{
			if (m_MainAC.getFragmentManager().findFragmentByTag(TAG) !=null)
			{
				m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
			m_XlLoginedFragment = null;
		}
	}

	@Override
	public void onAttach(Context context)
	{
		// The context adjusted to the saved language is given to super. The original context is
		// stored as the host and must be an Activity for the cast to work.
		Context activityCtx = XlUtil.setLanguage(context, XlUtil.loadLanguage(context));
		super.onAttach(activityCtx);
		m_MainAC = (Activity) context;
	}

	/**
	 * On API levels below 23, attach arrives only through this overload, so the host is saved here
	 * for those versions.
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
		// Registering here also picks up an instance the framework recreated without going through
		// instanceView.
		m_XlLoginedFragment = this;
		m_XlLoginedImp = new XlLoginedImp();
		return m_XlLoginedImp.onCreate(m_MainAC,savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// true tells the helper it is running inside a fragment.
		m_XlLoginedImp.onViewCreated(true);

		// 解決的在Activity下的Fragment用getView().setOnKeyListener(...)監測不到Back鍵的方法
		getView().setFocusableInTouchMode(true);
		// Focusing the root view is what lets the key listener below see Back.
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				if( keyCode == KeyEvent.KEYCODE_BACK )
				{
					// Back never reaches the activity because both events return true, yet the
					// helper runs only on ACTION_UP, once per press.
					if(event.getAction() == KeyEvent.ACTION_UP ) { m_XlLoginedImp.onBackPressed(); }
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
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onStop();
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
		if ( m_XlLoginedImp != null ) m_XlLoginedImp.onDestroy();
		// Empties the slot only when it still refers to this instance, so a newer registered
		// fragment is kept.
		if ( m_XlLoginedFragment == this ) m_XlLoginedFragment = null;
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
		if ( m_XlLoginedImp != null )  m_XlLoginedImp.onActivityResult(requestCode,resultCode,data);
	}
}
