/*
 * Fills the activity's content area with the view that XlStartupImp builds, and forwards
 * lifecycle, Back-key and activity-result calls to that object. A static reference tracks the
 * current instance: instanceView adds a fragment only while the reference is null, and finish or
 * onDestroy clear it. XlStartupImp is created in onCreateView, so lifecycle calls made before then
 * find it null and are skipped.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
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

public class XlStartupFragment extends Fragment {
    final static String TAG = "XlStartupFragment";
    Activity m_MainAC;
    XlStartupImp m_XlStartupImp;


    /**
     * Does nothing while an instance is still referenced, so repeated calls do not stack
     * fragments. commitAllowingStateLoss lets the commit run even after the activity has saved its
     * state.
     */
    public static void instanceView(Activity ac, String fragTag) {
        Log.i(TAG, "instanceView");
        if (m_XlStartupFragment == null) {
            FragmentTransaction transaction = ac.getFragmentManager().beginTransaction();

            m_XlStartupFragment = new XlStartupFragment();
            // replace removes whatever fragment currently sits in android.R.id.content.
            transaction.replace(android.R.id.content, m_XlStartupFragment, TAG);

            transaction.commitAllowingStateLoss();
            XlAccountAPI.setNowFragmentTAG(TAG);

        } else {
            Log.i(TAG, "m_XlStartupFragment != null");
        }
    }

    /**
     * Set in instanceView and again in onCreateView; cleared in finish and when this fragment is
     * destroyed.
     */
    static XlStartupFragment m_XlStartupFragment;

    public static XlStartupFragment getInstance() {
        return m_XlStartupFragment;
    }

    public void finish() {
        Log.i(TAG, "finish");
        if (m_MainAC == null || m_XlStartupFragment == null)
            return;

        // The fragment is removed only if one with this tag is still in the manager, but the
        // static reference is cleared either way.
        if (m_MainAC.getFragmentManager().findFragmentByTag(TAG) != null) {
            m_MainAC.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        m_XlStartupFragment = null;
    }

    /**
     * From API 23 the framework calls this overload. The language-adjusted context goes to super,
     * which in turn calls onAttach(Activity), while m_MainAC keeps the original context cast to
     * Activity.
     */
    @Override
    public void onAttach(Context context) {
        // setLanguage 需要在 Attch 之前被執行
        super.onAttach(XlUtil.setLanguage(context, XlUtil.loadLanguage(context)));
        Log.i(TAG, "onAttach Context");
        m_MainAC = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        // setLanguage 需要在 Attch 之前被執行
        XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
        super.onAttach(activity);
        // Below API 23 only this overload is called, so m_MainAC is set here; on newer versions
        // onAttach(Context) sets it after super returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            m_MainAC = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "onCreateView");
        // Fragments that the system re-creates do not pass through instanceView, so the static
        // reference is set here as well.
        m_XlStartupFragment = this;
        m_XlStartupImp = new XlStartupImp();
        // m_MainAC must already be set, which onAttach does before onCreateView runs.
        return m_XlStartupImp.onCreate(m_MainAC, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_XlStartupImp.onViewCreated(true);

        // The root view must be focusable and focused in order to receive key events, including
        // Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on both the down and the up event, so the activity never
                // handles it. Only ACTION_UP reaches XlStartupImp, which gives one call per press.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && m_XlStartupImp != null) {
                        m_XlStartupImp.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });

        Log.i(TAG, "onViewCreated");
    }


    @Override
    public void onStart() {
        super.onStart();
        if (m_XlStartupImp != null)
            m_XlStartupImp.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (m_XlStartupImp != null)
            m_XlStartupImp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_XlStartupImp != null)
            m_XlStartupImp.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (m_XlStartupImp != null)
            m_XlStartupImp.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_XlStartupImp != null)
            m_XlStartupImp.onDestroy();
        // The reference is cleared only while it still points at this instance, so a newer
        // fragment's reference is kept.
        if (m_XlStartupFragment == this)
            m_XlStartupFragment = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (m_XlStartupImp != null)
            m_XlStartupImp.onActivityResult(requestCode, resultCode, data);
    }
}
