/*
 * Shows a consent overlay with an "all" checkbox, a terms checkbox, a privacy checkbox and an OK
 * button. OK is enabled only after both individual boxes are ticked, either directly or through
 * the "all" box. Two more buttons open redirect pages in a web view. Clicking OK sets push
 * notifications from the terms box, hides the overlay and notifies the listener with
 * AGREEVIEW_EVENT_CLICK_OK. The instance, its root view and the m_AgreeView guard work as in the
 * age view.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalrovel.sdk.ibridge.Firebase;

public class XlAgreeView {
    final String TAG = "XlAgreeView";

    Activity m_MainAC;
    /**
     * Sent with no event strings.
     */
    public static final int AGREEVIEW_EVENT_CLICK_OK = 1; // 無附帶參數

    /**
     * Shared instance created lazily by getInstance; later calls ignore their activity argument.
     */
    static XlAgreeView m_Inst;

    /**
     * Non-null while the overlay is attached; showAgreeView returns early while it is set.
     */
    View m_AgreeView;
    ViewGroup m_RootView;
    ImageButton m_FloatBtn;
    LinearLayout m_FloatBallLinearLayout;
    CheckBox m_kAllCheckBox;
    CheckBox m_kTermCheckBox;
    CheckBox m_kRegulaCheckBox;
    Button m_kOKBtn;
    /**
     * Alpha used for the disabled OK button; the enabled state uses 1.
     */
    float OKBTN_ALPHA = 0.5f;
    public XlAgreeView(Activity activity){
        m_MainAC = activity;

        // 取得當前父層View
        m_RootView = XlAccountAPI.m_ParentView;
        if ( m_RootView == null){
            m_RootView = (ViewGroup)activity.findViewById(android.R.id.content);
        }
    }

    public interface OnEventListener {
        void onEventCall(int eventid, String... event);
    }
    OnEventListener m_OnEventListener = null;
    public void setOnEventListener(OnEventListener listener){
        m_OnEventListener = listener;
    }
    /**
     * Events are dropped silently when no listener is set.
     */
    void notifyOnEventListener(int eventid, String... event){
        if (m_OnEventListener != null){
            m_OnEventListener.onEventCall(eventid,event);
        }
    }

    public static XlAgreeView getInstance(Activity activity){
        if ( m_Inst == null )
            m_Inst = new XlAgreeView(activity);
        return m_Inst;
    }

    public void showAgreeView(){
        if(m_MainAC == null)
            return;

        if(m_AgreeView != null)
            return;

        // 顯示同意書
        Log.d(TAG, "initAgreeView");
        // The saved language is applied before the UI runnable is posted, so the strings looked up
        // inside it are resolved afterwards.
        String lang = XlUtil.loadLanguage(m_MainAC);
        XlUtil.setLanguage(m_MainAC, lang);
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                XlUtil.DisableFontScale(m_MainAC);

                // 宣告與實體佈局
                int layoutNameID = XlUtil.GetResourceIdByName(m_MainAC, m_MainAC.getPackageName(), "layout", "x_agreeview");
                LayoutInflater inflater = m_MainAC.getLayoutInflater();
                m_AgreeView = inflater.inflate(layoutNameID,null);
                m_RootView.addView(m_AgreeView);
                m_AgreeView.setVisibility(View.VISIBLE);

                // 同意所有
                {
                    int id = m_MainAC.getResources().getIdentifier("xl_av_allcheck", "id", m_MainAC.getPackageName());
                    m_kAllCheckBox = (CheckBox)m_MainAC.findViewById(id);
                    m_kAllCheckBox.setText( XlUtil.GetResourceIdByName(m_MainAC,
                            m_MainAC.getPackageName(),"string","x_agreeview_all_tip") );
                    // The checkbox and button fields used here are assigned later in this
                    // runnable. They are read only on a user click, after all of them are set.
                    m_kAllCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 全選(所有CheckBox都打勾)
                            if (m_kAllCheckBox.isChecked())
                            {
                                // setChecked does not fire OnClickListener, so the terms and
                                // privacy listeners do not run here; this block sets the OK state
                                // itself.
                                m_kTermCheckBox.setChecked(true);
                                m_kRegulaCheckBox.setChecked(true);
                                m_kOKBtn.setEnabled(true);
                                m_kOKBtn.setAlpha(1);
                            }
                            // 全選取消(所有CheckBox都不打勾)
                            else
                            {
                                m_kTermCheckBox.setChecked(false);
                                m_kRegulaCheckBox.setChecked(false);
                                m_kOKBtn.setEnabled(false);
                                m_kOKBtn.setAlpha(OKBTN_ALPHA);
                            }
                        }
                    });
                    XlUtil.setBtnTouchEffect(m_kAllCheckBox);
                }

                // 使用條款
                {
                    int id = m_MainAC.getResources().getIdentifier("xl_av_term", "id", m_MainAC.getPackageName());
                    m_kTermCheckBox = (CheckBox)m_MainAC.findViewById(id);
                    m_kTermCheckBox.setText( XlUtil.GetResourceIdByName(m_MainAC,
                            m_MainAC.getPackageName(),"string","x_agreeview_term_tip") );
                    // Unticking either box also clears the "all" box. Ticking both does not tick
                    // it back: tick terms, then privacy, and OK becomes enabled while "all" stays
                    // unchecked.
                    m_kTermCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 使用條款與隱私權政策都勾選，才啟用確認鈕，否則取消全選。
                            if (m_kTermCheckBox.isChecked() && m_kRegulaCheckBox.isChecked())
                            {
                                m_kOKBtn.setEnabled(true);
                                m_kOKBtn.setAlpha(1);
                            }
                            else
                            {
                                m_kOKBtn.setEnabled(false);
                                m_kOKBtn.setAlpha(OKBTN_ALPHA);
                                m_kAllCheckBox.setChecked(false);
                            }

                        }
                    });
                    XlUtil.setBtnTouchEffect(m_kTermCheckBox);
                }

                // 隱私權政策
                {
                    int id = m_MainAC.getResources().getIdentifier("xl_av_regulation", "id", m_MainAC.getPackageName());
                    m_kRegulaCheckBox = (CheckBox)m_MainAC.findViewById(id);
                    m_kRegulaCheckBox.setText( XlUtil.GetResourceIdByName(m_MainAC,
                            m_MainAC.getPackageName(),"string","x_agreeview_regula_tip") );
                    m_kRegulaCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 使用條款與隱私權政策都勾選，才啟用確認鈕，否則取消全選。
                            if (m_kTermCheckBox.isChecked() && m_kRegulaCheckBox.isChecked())
                            {
                                m_kOKBtn.setEnabled(true);
                                m_kOKBtn.setAlpha(1);
                            }
                            else
                            {
                                m_kOKBtn.setEnabled(false);
                                m_kOKBtn.setAlpha(OKBTN_ALPHA);
                                m_kAllCheckBox.setChecked(false);
                            }

                        }
                    });
                    XlUtil.setBtnTouchEffect(m_kRegulaCheckBox);
                }

                // 使用條款內容
                {
                    int id = m_MainAC.getResources().getIdentifier("xl_av_term_show", "id", m_MainAC.getPackageName());
                    Button term_show = (Button)m_MainAC.findViewById(id);
                    // 重定向
                    term_show.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the redirect page for key "license".
                            XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("license"));
                        }
                    });
                    XlUtil.setBtnTouchEffect(term_show);
                }

                // 隱私權政策內容
                {
                    int id = m_MainAC.getResources().getIdentifier("xl_av_regula_show", "id", m_MainAC.getPackageName());
                    Button regula_term_show = (Button)m_MainAC.findViewById(id);
                    // 重定向
                    regula_term_show.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the redirect page for key "agreement".
                            XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("agreement"));
                        }
                    });
                    XlUtil.setBtnTouchEffect(regula_term_show);
                }

                // 確認使用條款
                {
                    int id = m_MainAC.getResources().getIdentifier("xl_av_ok", "id", m_MainAC.getPackageName());
                    m_kOKBtn = (Button)m_MainAC.findViewById(id);
                    // OK starts disabled and faded; only the checkbox listeners above enable it.
                    m_kOKBtn.setEnabled(false);
                    m_kOKBtn.setAlpha(OKBTN_ALPHA);
                    m_kOKBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Push is enabled or disabled from the terms box state at the moment
                            // of the click.
                            if ( m_kTermCheckBox.isChecked() ){
                                // 推播啟動
                                Firebase.EnablePush();
                            }
                            else{
                                // 推播關閉
                                Firebase.DisablePush();
                            }

                            // 關閉條款同意書
                            hideAgreeView();

                            // 通知啟動
                            notifyOnEventListener(AGREEVIEW_EVENT_CLICK_OK);
                        }
                    });
                    XlUtil.setBtnTouchEffect(m_kOKBtn);
                }

            }
        });
    }

    /**
     * Removal and clearing of m_AgreeView run on the UI thread; after that, showAgreeView can show
     * the overlay again.
     */
    public void hideAgreeView(){
        if (m_MainAC == null) {
            return;
        }

        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_RootView.removeView(m_AgreeView);
                m_AgreeView = null;
            }
        });
    }
}
