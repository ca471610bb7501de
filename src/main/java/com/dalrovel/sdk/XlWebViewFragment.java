/*
 * Shows a web view as one shared fragment over the activity content and forwards its lifecycle
 * calls to an XlWebViewImp. instanceView records the UI type and transparency in static fields
 * and, if no fragment is current, adds one under TAG to the back stack. onCreateView then builds a
 * new XlWebViewImp from those static values. finish or onDestroy reset the static state so that
 * the next instanceView creates a fresh fragment.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class XlWebViewFragment extends  Fragment{
    final static String TAG = "XlWebViewFragment";
    /**
     * Static so instanceView and onCreateView work on the same state; replaced each time the
     * fragment's view is created.
     */
    static XlWebViewImp m_XlWebViewImp = null;
    static XlWebViewImp.EUITYPE m_eUIType = XlWebViewImp.EUITYPE.NONE;
    static boolean m_bTransparent = false;
    /**
     * Set as soon as instanceView creates the fragment, before it is attached, so a second
     * instanceView call in between is ignored.
     */
    static XlWebViewFragment m_XlWebViewFragment = null;
    Activity m_MainAC = null;

    public static void instanceView(Activity _MainAC, String _url) {
        instanceView(_MainAC, _url, XlWebViewImp.EUITYPE.NONE);
    }

    public static void instanceView(Activity _MainAC, String _url, XlWebViewImp.EUITYPE _eType, boolean _bTransparent) {
        m_bTransparent = _bTransparent;
        instanceView(_MainAC, _url, _eType);
    }

    /**
     * m_eUIType is stored even when a fragment already exists, but only a later onCreateView reads
     * it. The URL goes into the arguments under "weburl"; replace on android.R.id.content covers
     * the activity content, addToBackStack lets BACK remove it, and commitAllowingStateLoss avoids
     * an exception after the activity saved its state.
     */
    public static void instanceView(Activity _MainAC, String _url, XlWebViewImp.EUITYPE _eType) {
        Log.i(TAG, "instanceView");

        m_eUIType = _eType;

        if(m_XlWebViewFragment == null) {
            FragmentManager fgManager = _MainAC.getFragmentManager();
            FragmentTransaction fgTransaction = fgManager.beginTransaction();
            m_XlWebViewFragment = new XlWebViewFragment();
            Bundle mbundle = new Bundle();
            mbundle.putString("weburl", _url);
            m_XlWebViewFragment.setArguments(mbundle);

            fgTransaction.replace(android.R.id.content, m_XlWebViewFragment, TAG);
            fgTransaction.addToBackStack(null);
            fgTransaction.commitAllowingStateLoss();
            XlAccountAPI.setNowFragmentTAG(TAG);
        }
        else {
            Log.i(TAG, "m_XlWebViewFragment != null");
        }
    }

    public static XlWebViewFragment getInstance() {
        return m_XlWebViewFragment;
    }

    /**
     * With m_MainAC still null before onAttach, only the UI type and transparency are reset and
     * the static reference stays. The back stack is popped only when a fragment with TAG is in the
     * manager.
     */
    public void finish() {
        Log.i(TAG, "finish");

        m_eUIType = XlWebViewImp.EUITYPE.NONE;
        m_bTransparent = false;
        if(m_MainAC != null && m_XlWebViewFragment != null) {
            if(m_MainAC.getFragmentManager().findFragmentByTag(TAG) != null) {
                m_MainAC.getFragmentManager().popBackStack();
            }
            m_XlWebViewFragment = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        // The saved language is applied to the context passed to super, while m_MainAC keeps the
        // original context cast to Activity.
        Context tempContext = XlUtil.setLanguage(context, XlUtil.loadLanguage(context));
        super.onAttach(tempContext);

        m_MainAC = (Activity) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
        super.onAttach(activity);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //onAttach(Context) does not get called until API level 23.
            m_MainAC = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.i(TAG, "onCreateView");

        // Makes this instance the one that finish and onDestroy compare against.
        m_XlWebViewFragment = this;
        m_XlWebViewImp = new XlWebViewImp();
        // The returned view comes from XlWebViewImp, built from the static UI type and
        // transparency flag as they are at this moment.
        return m_XlWebViewImp.onCreate(m_MainAC, savedInstanceState, m_eUIType, m_bTransparent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_XlWebViewImp.onViewCreated(true);

        Log.i(TAG, "onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calls are forwarded only after onCreateView has created the implementation.
        if(m_XlWebViewImp != null) {
            m_XlWebViewImp.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(m_XlWebViewImp != null) {
            m_XlWebViewImp.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(m_XlWebViewImp != null) {
            m_XlWebViewImp.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(m_XlWebViewImp != null) {
            m_XlWebViewImp.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(m_XlWebViewImp != null) {
            m_XlWebViewImp.onDestroy();
        }
        // Closed without finish (e.g. BACK popped it): the static state is reset as finish does.
        if(m_XlWebViewFragment == this) {
            m_eUIType = XlWebViewImp.EUITYPE.NONE;
            m_bTransparent = false;
            m_XlWebViewFragment = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(m_XlWebViewImp != null) {
            m_XlWebViewImp.onActivityResult(requestCode, resultCode, data);
        }
    }
}
