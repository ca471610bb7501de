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

/**
 * Fragment host of XlFloatWebViewImp, the floating web page opened from the floating ball. At most
 * one instance is tracked at a time, through the static m_XlFloatWebViewFragment. The Imp reads
 * the page's "weburl" and "target" from this fragment's arguments.
 */
public class XlFloatWebViewFragment extends Fragment {
    final static String TAG = "XlFloatWebViewFragment";
    static XlFloatWebViewImp m_XlFloatWebViewImp = null;
    static XlFloatWebViewFragment m_XlFloatWebViewFragment = null;
    Activity m_MainAC = null;

    /**
     * A call made while a floating page is already open is ignored. _target must not be null:
     * the Imp compares it with "cs".
     */
    public static void instanceView(Activity _MainAC, String _url, String _target) {
        Log.i(TAG, "instanceView");

        if(m_XlFloatWebViewFragment == null) {
            FragmentManager fgManager = _MainAC.getFragmentManager();
            FragmentTransaction fgTransaction = fgManager.beginTransaction();
            // Assigned before the commit runs, so the Imp finds the instance in onViewCreated.
            m_XlFloatWebViewFragment = new XlFloatWebViewFragment();
            Bundle mbundle = new Bundle();
            mbundle.putString("weburl", _url);
            mbundle.putString("target", _target);
            m_XlFloatWebViewFragment.setArguments(mbundle);

            fgTransaction.replace(android.R.id.content, m_XlFloatWebViewFragment, TAG);
            fgTransaction.addToBackStack(null);
            // Not registered with XlAccountAPI.setNowFragmentTAG: the floating page is no account
            // screen, so an account API error must not close it.
            fgTransaction.commitAllowingStateLoss();
        }
        else {
            Log.i(TAG, "m_XlFloatWebViewFragment != null");
        }
    }

    public static XlFloatWebViewFragment getInstance() {
        return m_XlFloatWebViewFragment;
    }

    /**
     * Called by JXLSDKMgr when the host activity is destroyed. The fragment goes with the activity
     * (no transaction can run any more), so only the static references are dropped: the next
     * activity can then open a floating page again.
     */
    public static void onDestroy(Activity activity) {
        if (null != activity && m_XlFloatWebViewFragment != null) {
            Log.i(TAG, "onDestroy");
            m_XlFloatWebViewFragment = null;
            m_XlFloatWebViewImp = null;
        }
    }

    /**
     * The back stack is popped only while the fragment is still found by TAG. The static instance
     * is cleared only once m_MainAC was set by an onAttach.
     */
    public void finish() {
        Log.i(TAG, "finish");

        if(m_MainAC != null && m_XlFloatWebViewFragment != null) {
            if(m_MainAC.getFragmentManager().findFragmentByTag(TAG) != null) {
                m_MainAC.getFragmentManager().popBackStack();
            }
            m_XlFloatWebViewFragment = null;
        }
    }

    @Override
    public void onAttach(Context context) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.i(TAG, "onCreateView");

        // Reassigned here so an instance the system recreates becomes the static reference again.
        m_XlFloatWebViewFragment = this;
        m_XlFloatWebViewImp = new XlFloatWebViewImp();
        return m_XlFloatWebViewImp.onCreate(m_MainAC, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Imp puts the BACK key listener on its WebView, so none is needed here.
        m_XlFloatWebViewImp.onViewCreated(true);

        Log.i(TAG, "onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        if(m_XlFloatWebViewImp != null) {
            m_XlFloatWebViewImp.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(m_XlFloatWebViewImp != null) {
            m_XlFloatWebViewImp.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(m_XlFloatWebViewImp != null) {
            m_XlFloatWebViewImp.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(m_XlFloatWebViewImp != null) {
            m_XlFloatWebViewImp.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(m_XlFloatWebViewImp != null) {
            m_XlFloatWebViewImp.onDestroy();
        }
    }

    /**
     * The Imp starts its file chooser from the host activity, so the result reaches the host and
     * JXLSDKMgr forwards it here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(m_XlFloatWebViewImp != null) {
            m_XlFloatWebViewImp.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwarded by JXLSDKMgr; the Imp's own XlPermissionCheck runs the camera chain
     * (PERMISSION_FLOATWEBVIEW).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(m_XlFloatWebViewImp != null) {
            m_XlFloatWebViewImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
