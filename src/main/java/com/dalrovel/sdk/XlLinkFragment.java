/*
 * Shows one full-screen fragment whose layout, lifecycle work, Back-key handling and activity
 * results are all handed to an XlLinkImp helper. instanceView puts a new instance over the
 * activity's content area and records it in a static slot. getInstance returns that slot to other
 * code, and finish removes the fragment and empties the slot. onAttach has to store the host
 * activity before onCreateView runs, because the helper inflates its view from that activity.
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

public class XlLinkFragment extends Fragment
{
	static final String TAG = "XlLinkFragment";
	/**
	 * The one live instance, or null when none is shown. instanceView adds a fragment only while
	 * this is null, and finish and onDestroy set it back to null.
	 */
	static XlLinkFragment m_XlLinkFragment = null;
	/**
	 * Host activity saved in onAttach and passed to the helper in onCreateView.
	 */
	Activity m_MainAC;
	/**
	 * Null until onCreateView runs, so every lifecycle forward checks it first.
	 */
	XlLinkImp m_XlLinkImp;

	/**
	 * Replaces whatever fills android.R.id.content with a new instance tagged TAG and records TAG
	 * with XlAccountAPI. A second call while the slot is set only logs. The _title argument is not
	 * read.
	 */
	public static void instanceView(Activity _mainAc, String _title)
	{
		Log.i(TAG,"instanceView");
		if(m_XlLinkFragment == null)
		{
			FragmentManager fragmentManager = _mainAc.getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The slot is filled before the commit, which runs later, so a second call made right
			// away is still blocked.
			m_XlLinkFragment = new XlLinkFragment();
			transaction.replace(android.R.id.content, m_XlLinkFragment,TAG);
			// Allowing state loss lets this commit go through even after the activity has saved
			// its state, where a plain commit would throw.
			transaction.commitAllowingStateLoss();
			XlAccountAPI.setNowFragmentTAG(TAG);
		}
		else
		Log.i(TAG,"m_XlLinkFragment != null");
	}

	public static XlLinkFragment getInstance()
	{
		return m_XlLinkFragment;
	}

	/**
	 * Removes the fragment only if one tagged TAG is still in the manager, then empties the slot.
	 * Nothing happens if m_MainAC was never set or the slot is already null.
	 */
	public void finish()
	{
		Log.i(TAG,"finish");
		if(m_MainAC != null && m_XlLinkFragment != null)
		{
			if (m_MainAC.getFragmentManager().findFragmentByTag(TAG) !=null)
			{
				m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
			m_XlLinkFragment = null;
		}
	}

	@Override
	public void onAttach(Context context)
	{
		// super receives a context set to the saved language. The raw context is kept as the host,
		// so it has to be an Activity.
		Context activityCtx = XlUtil.setLanguage(context, XlUtil.loadLanguage(context));
		super.onAttach(activityCtx);
		m_MainAC = (Activity) context;
	}

	/**
	 * Below API 23 the framework calls only this overload, so the host is stored here only on
	 * those versions; newer versions store it in the Context overload.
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
		// Filling the slot here also covers an instance the framework recreated by itself, which
		// instanceView never created.
		m_XlLinkFragment = this;
		m_XlLinkImp = new XlLinkImp();
		return m_XlLinkImp.onCreate(m_MainAC,savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Passes true because the helper is running inside a fragment.
		m_XlLinkImp.onViewCreated(true);

		// 解決的在Activity下的Fragment用getView().setOnKeyListener(...)監測不到Back鍵的方法
		getView().setFocusableInTouchMode(true);
		// The root view takes focus so that key events are delivered to its listener.
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				if( keyCode == KeyEvent.KEYCODE_BACK )
				{
					// Every Back event is consumed, so the activity never handles the key, but the
					// helper reacts only on ACTION_UP. One press therefore triggers it once.
					if(event.getAction() == KeyEvent.ACTION_UP ) { m_XlLinkImp.onBackPressed(); }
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
		if ( m_XlLinkImp != null ) m_XlLinkImp.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if ( m_XlLinkImp != null ) m_XlLinkImp.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if ( m_XlLinkImp != null ) m_XlLinkImp.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if ( m_XlLinkImp != null ) m_XlLinkImp.onStop();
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
		if ( m_XlLinkImp != null ) m_XlLinkImp.onDestroy();
		// Empties the slot only if it still points here, so destroying an old instance cannot drop
		// a newer one that is already registered.
		if ( m_XlLinkFragment == this ) m_XlLinkFragment = null;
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
		if ( m_XlLinkImp != null )  m_XlLinkImp.onActivityResult(requestCode,resultCode,data);
	}
}
