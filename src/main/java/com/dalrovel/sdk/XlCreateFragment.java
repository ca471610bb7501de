/*
 * Shows the register screen as one framework fragment filling android.R.id.content, with
 * XlCreateImp doing the work. instanceView adds it and registers its tag with XlAccountAPI, finish
 * removes it, and the static m_XlCreateFragment keeps at most one tracked instance in between.
 * Lifecycle and result callbacks after onCreateView are passed to the Imp, and BACK is caught on
 * the fragment's view.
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

/**
 * Register screen as a framework fragment around XlCreateImp, used when the host is not an
 * AppCompatActivity.
 */
public class XlCreateFragment extends Fragment
{
	static final String TAG = "XlCreateFragment";
	static XlCreateFragment m_XlCreateFragment = null;

	Activity    m_MainAC;
	XlCreateImp	m_XlCreateImp;

	public static void instanceView(Activity _mainAc, String _title)
	{
		Log.i(TAG,"instanceView");
		// While an instance is tracked, further calls only log.
		if(m_XlCreateFragment == null)
		{
			FragmentManager fragmentManager = _mainAc.getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			m_XlCreateFragment = new XlCreateFragment();
			transaction.replace(android.R.id.content, m_XlCreateFragment,TAG);
			// The commit may run after the host saved its state, and the fragment is then not
			// restored with that state.
			transaction.commitAllowingStateLoss();
			XlAccountAPI.setNowFragmentTAG(TAG);
		}
		else
			Log.i(TAG,"m_XlCreateFragment != null");
	}

	public static XlCreateFragment getInstance()
	{
		return m_XlCreateFragment;
	}

	public void finish()
	{
		Log.i(TAG,"finish");
		if(m_MainAC != null && m_XlCreateFragment != null)
		{
			// Removal runs only while the manager still finds the tag, but the static reference is
			// cleared either way, so instanceView can add a new screen.
			if (m_MainAC.getFragmentManager().findFragmentByTag(TAG) !=null)
			{
				m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
			m_XlCreateFragment = null;
		}
	}

	@Override
	public void onAttach(Context context)
	{
		Context activityCtx = XlUtil.setLanguage(context, XlUtil.loadLanguage(context));
		super.onAttach(activityCtx);
		// The language-wrapped context goes only to super, while m_MainAC keeps the host activity.
		m_MainAC = (Activity) context;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Activity activity)
	{
		XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
		super.onAttach(activity);
		// Below API 23 only this overload is called, so m_MainAC is set here. From API 23 onward,
		// onAttach(Context) sets it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			m_MainAC = activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i(TAG,"onCreateView");
		// Reassigned so that an instance recreated by the system becomes the tracked one.
		m_XlCreateFragment = this;
		m_XlCreateImp = new XlCreateImp();
		return m_XlCreateImp.onCreate(m_MainAC,savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Passing true marks a fragment host, while XlCreateActivity passes false.
		m_XlCreateImp.onViewCreated(true);

		// A fragment's view gets BACK only while it holds the focus.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				if( keyCode == KeyEvent.KEYCODE_BACK )
				{
					// BACK down and up are both consumed, and the Imp acts only on the up event,
					// so it acts once per press.
					if(event.getAction() == KeyEvent.ACTION_UP ) { m_XlCreateImp.onBackPressed(); }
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
		if ( m_XlCreateImp != null ) m_XlCreateImp.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if ( m_XlCreateImp != null ) m_XlCreateImp.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if ( m_XlCreateImp != null ) m_XlCreateImp.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if ( m_XlCreateImp != null ) m_XlCreateImp.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if ( m_XlCreateImp != null ) m_XlCreateImp.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		if ( m_XlCreateImp != null )  m_XlCreateImp.onActivityResult(requestCode,resultCode,data);
	}
}
