/*
 * Shows an age-tier overlay before a purchase, then asks the server for a pay order and reports
 * the result. showAgeView inflates the overlay on the UI thread only when IsShowAgeList() returns
 * 1. Its three tier buttons call OnPayPrepare with tier "1", "2" or "3"; otherwise OnPayPrepare
 * runs at once with an empty tier. OnPayPrepare records channel and product in the shared
 * XlWebPayData, builds the request URL and runs an XlWebDataAsynTask. Its reply callback parses
 * the JSON, notifies the listener with quota and order key, and removes the overlay. m_AgeView
 * being non-null marks the overlay as shown; hideAgeView clears it.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

public class XlAgeView {
    final String TAG = "XlAgeView";

    Activity m_MainAC;
    /**
     * Listener receives two strings for this event, quota then order key; either can be empty when
     * the reply is empty or its fields cannot be read.
     */
    public static final int AGEVIEW_EVENT_GETQUOTA = 1; // Size: 2, [0]quota, [1]order key

    /**
     * Shared instance created lazily by getInstance.
     */
    static XlAgeView m_Inst;

    /**
     * Non-null while the overlay is attached; showAgeView refuses to add a second one until
     * hideAgeView has cleared it on the UI thread.
     */
    View m_AgeView;
    ViewGroup m_RootView;
    /**
     * The root view is chosen once here: XlAccountAPI.m_ParentView if set, else the activity's
     * content frame. Later changes to m_ParentView do not affect an existing instance.
     */
    public XlAgeView(Activity activity){
        m_MainAC = activity;

        // 取得當前父層View
        m_RootView = XlAccountAPI.m_ParentView;
        if ( m_RootView == null)
            m_RootView = (ViewGroup)activity.findViewById(android.R.id.content);
    }

    public interface OnEventListener {
        /**
         * The number and meaning of the strings depend on eventid.
         */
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

    /**
     * Only the first call's activity is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static XlAgeView getInstance(Activity activity){
        if ( m_Inst == null )
            m_Inst = new XlAgeView(activity);
        return m_Inst;
    }

    public void showAgeView(final String _payChannel, final String _productId, final String _Level, final String _Payload){
        if(m_MainAC == null)
            return;

        if(m_AgeView != null)
            return;

        // 顯示年齡確認畫面
        Log.d(TAG, "initAgeView");
        // Only the value 1 shows the overlay; any other value goes straight to OnPayPrepare with
        // an empty age tier.
        if (XlAccountAPI.IsShowAgeList() == 1)
        {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    XlUtil.DisableFontScale(m_MainAC);

                    // 宣告與實體佈局
                    int layoutNameID = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_ageview");
                    LayoutInflater inflater = m_MainAC.getLayoutInflater();
                    m_AgeView = inflater.inflate(layoutNameID,null);
                    m_RootView.addView(m_AgeView);
                    m_AgeView.setVisibility(View.VISIBLE);

                    // 設定標題與說明文字
                    TextView tv = (TextView) m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_ac_agecheck", "id", m_MainAC.getPackageName()));
                    tv.setText( XlUtil.GetResourceIdByName(m_MainAC,"string","x_ageview_agecheck") );

                    tv = (TextView) m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_ac_agecheck_msg", "id", m_MainAC.getPackageName()));
                    tv.setText( XlUtil.GetResourceIdByName(m_MainAC,"string","x_ageview_agecheck_msg") );

                    tv = (TextView) m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_ac_agelv1_msg", "id", m_MainAC.getPackageName()));
                    tv.setText( XlUtil.GetResourceIdByName(m_MainAC,"string","x_ageview_agelv1_msg") );

                    tv = (TextView) m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_ac_agelv2_msg", "id", m_MainAC.getPackageName()));
                    tv.setText( XlUtil.GetResourceIdByName(m_MainAC,"string","x_ageview_agelv2_msg") );

                    tv = (TextView) m_MainAC.findViewById(m_MainAC.getResources().getIdentifier("xl_ac_agelv3_msg", "id", m_MainAC.getPackageName()));
                    tv.setText( XlUtil.GetResourceIdByName(m_MainAC,"string","x_ageview_agelv3_msg") );

                    // Each tier button captures the same channel, product, level and payload and
                    // differs only in the tier string it passes.
                    int id = m_MainAC.getResources().getIdentifier("xl_ac_agelv1_btn", "id", m_MainAC.getPackageName());
                    Button btn1 = (Button) m_MainAC.findViewById(id);
                    btn1.setText( XlUtil.GetResourceIdByName(m_MainAC,"string","x_ageview_agelv1_btn_tip") );
                    btn1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            OnPayPrepare(_payChannel, _productId, "1", _Level, _Payload);
                        }
                    });
                    XlUtil.setBtnTouchEffect(btn1);

                    id = m_MainAC.getResources().getIdentifier("xl_ac_agelv2_btn", "id", m_MainAC.getPackageName());
                    Button btn2 = (Button) m_MainAC.findViewById(id);
                    btn2.setText( XlUtil.GetResourceIdByName(m_MainAC,"string","x_ageview_agelv2_btn_tip") );
                    btn2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            OnPayPrepare(_payChannel, _productId, "2", _Level, _Payload);
                        }
                    });
                    XlUtil.setBtnTouchEffect(btn2);

                    id = m_MainAC.getResources().getIdentifier("xl_ac_agelv3_btn", "id", m_MainAC.getPackageName());
                    Button btn3 = (Button) m_MainAC.findViewById(id);
                    btn3.setText( XlUtil.GetResourceIdByName(m_MainAC,"string","x_ageview_agelv3_btn_tip") );
                    btn3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            OnPayPrepare(_payChannel, _productId, "3", _Level, _Payload);
                        }
                    });
                    XlUtil.setBtnTouchEffect(btn3);

                    // 修改圖片
                    int drawableId = XlUtil.GetResourceIdByName(m_MainAC, "drawable", "agelv1btn");
                    // A zero id means no drawable of that name exists, so the text label stays.
                    // When the image exists it replaces the background and the text is cleared so
                    // only the image shows.
                    if (drawableId != 0) {
                        btn1.setBackgroundResource(drawableId);
                        btn1.setText("");
                    }

                    drawableId = XlUtil.GetResourceIdByName(m_MainAC, "drawable", "agelv2btn");
                    if (drawableId != 0) {
                        btn2.setBackgroundResource(drawableId);
                        btn2.setText("");
                    }

                    drawableId = XlUtil.GetResourceIdByName(m_MainAC, "drawable", "agelv3btn");
                    if (drawableId != 0) {
                        btn3.setBackgroundResource(drawableId);
                        btn3.setText("");
                    }

                    // Closing only removes the overlay; no request is made and no listener event
                    // fires.
                    id = m_MainAC.getResources().getIdentifier("xl_ac_close", "id", m_MainAC.getPackageName());
                    Button closeBtn = (Button) m_MainAC.findViewById(id);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            hideAgeView();
                        }
                    });
                    XlUtil.setBtnTouchEffect(closeBtn);
                }
            });
        }
        else
            OnPayPrepare(_payChannel, _productId, "", _Level, _Payload);
    }

    /**
     * Does nothing when the overlay is not shown. Removal and clearing of m_AgeView are posted to
     * the UI thread, so the field stays set until that runnable runs.
     */
    public void hideAgeView(){
        if (m_MainAC == null) {
            return;
        }

        if (m_AgeView == null) {
            return;
        }

        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_RootView.removeView(m_AgeView);
                m_AgeView = null;
            }
        });
    }

    /**
     * ageLevel is the age tier sent as argument 18. charLevel is stored as the character level and
     * read back through GetCharLevel for argument 14.
     */
    public void OnPayPrepare(String payChannel, String productId, String ageLevel, String charLevel, String Payload){
        if (m_MainAC == null) {
            return;
        }
        // Channel and product go into the shared pay data before the request; a successful reply
        // adds the order key to the same object.
        XlWebPayData.getInst().m_xlProductId = productId;
        XlWebPayData.getInst().m_xlPayment = payChannel;
        XlAccountAPI.m_Inst.SetCharLevel(charLevel);

        // Arguments are stored under MakeArg's numeric indices and then turned into the request
        // URL by MakeURL with index 9.
        HashMap<String,String> map = new HashMap<String, String>();
        XlAccountAPI.MakeArg(map, 13, payChannel);
        XlAccountAPI.MakeArg(map, 0, XlAccountAPI.GetUserID());
        XlAccountAPI.MakeArg(map, 11, XlAccountAPI.GetCharid());
        XlAccountAPI.MakeArg(map, 10, XlAccountAPI.GetWorldid());
        XlAccountAPI.MakeArg(map, 14, XlAccountAPI.GetCharLevel());

        XlAccountAPI.MakeArg(map, 15, XlUtil.getTimeStamp());
        XlAccountAPI.MakeArg(map, 16, productId);
        XlAccountAPI.MakeArg(map, 17, m_MainAC.getPackageName());
        XlAccountAPI.MakeArg(map, 18, ageLevel);
        XlAccountAPI.MakeArg(map, 25, Payload);

        String url = XlAccountAPI.MakeURL(9, map);
        Log.i(TAG, url);

        // The task calls onCompleted with the raw reply text.
        XlWebDataAsynTask wdtask = new XlWebDataAsynTask(m_MainAC);
        wdtask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {

            public void onCompleted(String Result){
                Log.i(TAG, "Result: " + Result);

                //1 正確 0 不正確 -1 連接錯誤
                String status = "-1";
                boolean isSuccess = false;
                String OrderKey = "";
                String quota = "";
                JSONObject result_json = null;

                // A null or empty reply skips parsing, leaving status "-1" and result_json null
                // for the error dialog. Fields are read in order, so an exception keeps what was
                // read before it. For example, a reply without "quota" keeps status and OrderKey,
                // leaves quota "" and does not store the order key or reach isSuccess.
                if (Result != null && Result.length() != 0){
                    try {
                        result_json = new JSONObject(Result);
                        status = result_json.getString("status");
                        OrderKey = result_json.getString("order_key");
                        quota = result_json.getString("quota");    //儲值額度上限

                        XlWebPayData.getInst().m_xlOrderKey = OrderKey;
                        XlAccountAPI.SetShowAgeList(result_json.getString("age_list"));
                        // Success requires every read above to succeed and status to equal "1".
                        isSuccess = status.equals("1");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Any outcome other than success shows the dialog, including parse failures.
                if (!isSuccess)
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, status, result_json);

                // The listener is notified whether or not the request succeeded, so callers must
                // check quota and order key themselves.
                notifyOnEventListener(AGEVIEW_EVENT_GETQUOTA, quota, OrderKey);

                // Runs after every reply; when the overlay was never shown, hideAgeView returns
                // early.
                hideAgeView();
            }
        });
        wdtask.execute(url);
    }
}
