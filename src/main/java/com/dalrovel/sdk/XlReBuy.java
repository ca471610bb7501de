/*
 * Shows earlier orders that the server reports as still needing a purchase, lets the user buy each
 * one again through Google Play billing, and reports the result back to the server. onCreate sets
 * up the list and calls getBillingItemList, whose reply either fills m_kDataList or closes the
 * activity. Tapping a card stores its row in m_nGoPos and starts a purchase that uses the order id
 * as payload. The purchase-success event passes the receipt to OnReIAPPayCheck, which consumes the
 * item when the server accepts it and then reloads the list.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrovel.sdk.ibridge.IAPHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlReBuy extends Activity {
    final String TAG = "XlReBuy";
    View m_view;
    Activity m_ReBuyActivity;
    private RecyclerView m_recyclerview;

    IAPHandler m_IAPHandler;
    /**
     * Backing data for m_ListAdapter, cleared and refilled by each server reply.
     */
    ArrayList<BillingItem> m_kDataList = new ArrayList<BillingItem>();
    RecyclerViewAdapter m_ListAdapter = new RecyclerViewAdapter();

    /**
     * Row index of the last tapped card. The purchase-success callback reads it to find the
     * original order id, so it must still point at that row when the callback arrives.
     */
    int m_nGoPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Layout and view ids are looked up by name at run time instead of through R constants.
        int nlayoutFileID = XlUtil.GetResourceIdByName(this, "layout", "x_rebuy");

        m_view = getLayoutInflater().inflate(nlayoutFileID, null);
        setContentView(m_view);

        m_ReBuyActivity = this;

        m_recyclerview = (RecyclerView) findViewById(XlUtil.GetResourceIdByName(this, "id", "xl_rebuy_list"));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        m_recyclerview.setLayoutManager(mLayoutManager);

        // 加入 資料 得到 nums
        getBillingItemList();
        // 重設 Adapter 使得跟 nums 資料相符
        m_recyclerview.setAdapter(m_ListAdapter);

        // Billing is set up only when Google Play services are present. Otherwise m_IAPHandler
        // stays null, and a tap goes to REIAP_OrderStart, which returns false without buying.
        if (XlUtil.hasGooglePlayServices(m_ReBuyActivity)) {
            // 初始化 IAP
            m_IAPHandler = new IAPHandler(m_ReBuyActivity, IAPHandler.IAP_TYPE_REIAP);
            m_IAPHandler.setOnEventListener(new IAPHandler.OnEventListener() {

                @Override
                public void onEventCall(int type, final int code, final String... params) {
                    // Only events of type IAP_TYPE_REIAP are handled; all other types are ignored.
                    if (type == IAPHandler.IAP_TYPE_REIAP) {
                        switch (code) {
                            case IAPHandler.IAP_QUERY_INVENTORY_FINISH:
                                // Query inventory finished: request the SKU details.
                                Log.i(TAG, "IAP_QUERY_INVENTORY_FINISH");
                                m_IAPHandler.getIAPSkuDetailsList(XlAccountAPI.m_kIAPSkuList);
                                break;
                            case IAPHandler.IAP_PURCHASE_SUCCESS:
                                // Purchase product Will enter into this;
                                String receipt = params[0];
                                // params[0] is the receipt and params[1] the payload, while the
                                // original order id comes from the row stored in m_nGoPos rather
                                // than from the payload.
                                String payload = params[1];
                                OnReIAPPayCheck(getListData(m_nGoPos).orderid, receipt, payload);
                                break;
                            case IAPHandler.IAP_PURCHASE_FAIL:
                                // This branch builds and shows a dialog, so it is posted to the UI
                                // thread.
                                m_ReBuyActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // A message containing "-1005" ends here with only a log
                                        // line and no dialog.
                                        if (params[0].contains("-1005")) {
                                            // user cancel
                                            Log.i(TAG, "IAP_PURCHASE_FAIL user cancel.");
                                            return;
                                        }

                                        String modify_msg = params[0];
                                        // For "-1002" the localized x_google_iap_1002_msg text is
                                        // appended after a blank line. If the resource lookup
                                        // returns 0, an empty string is appended and only the two
                                        // newlines remain.
                                        if (modify_msg.contains("-1002")) {
                                            int nResID = XlUtil.GetResourceIdByName(m_ReBuyActivity,"string","x_google_iap_1002_msg");
                                            String msg;
                                            if (nResID != 0) {
                                                msg = m_ReBuyActivity.getResources().getString(nResID);
                                            } else {
                                                msg = "";
                                            }
                                            modify_msg += "\n\n";
                                            modify_msg += msg;
                                        }

                                        AlertDialog.Builder dialog = XlUtil.GetDialog(m_ReBuyActivity, "IAP Info", modify_msg);
                                        // The OK listener does nothing, so pressing the button
                                        // only closes the dialog.
                                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                                    }
                                });
                                break;
                            // Consume results are only logged here; the list refresh after a
                            // purchase is started by OnReIAPPayCheck.
                            case IAPHandler.IAP_CONSUME_SUCCESS:
                                Log.i(TAG, "IAP_CONSUME_SUCCESS");
                                break;
                            case IAPHandler.IAP_CONSUME_FAIL:
                                Log.i(TAG, "IAP_CONSUME_FAIL");
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // Lifecycle calls reach the handler only when onCreate created it.
        if (m_IAPHandler != null)
            m_IAPHandler.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        if (m_IAPHandler != null)
            m_IAPHandler.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs and delegates to the superclass; nothing here passes the result to
        // m_IAPHandler.
        Log.i(TAG, "onActivityResult! requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One row of the re-buy list, as parsed from an entry of the server's items array.
     */
    class BillingItem {
        public String orderid;
        public String name;
        public String product_id;
        BillingItem(String _orderid, String _name, String _product_id) {
            orderid = _orderid;
            name = _name;
            product_id = _product_id;
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside m_kDataList.
     */
    BillingItem getListData(int position) {
        return m_kDataList.get(position);
    }

    /**
     * Removes a row from the data and from the RecyclerView, then rebinds from that position
     * onward. This matters because click listeners capture their bind-time position; with 5 rows,
     * removing index 2 leaves 4 and rebinding starts at 2.
     */
    void removeItem(int position) {
        String name = getListData(position).name;
        Log.i(TAG, String.format("removeItem: %d name: %s", position, name));
        m_kDataList.remove(position);
        m_recyclerview.removeViewAt(position);
        m_ListAdapter.notifyItemRemoved(position);
        m_ListAdapter.notifyItemRangeChanged(position, m_kDataList.size());
    }

    /**
     * Inflates an x_rebuy_card view for each BillingItem and shows its order id and name.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int ncardFileID = XlUtil.GetResourceIdByName(m_ReBuyActivity, "layout", "x_rebuy_card");
            View v = LayoutInflater.from(m_ReBuyActivity).inflate(ncardFileID, parent, false);
            return new RecyclerViewAdapter.ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(RecyclerViewAdapter.ViewHolder holder, final int position) {
            final BillingItem data = getListData(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is stored so the purchase callback can
                    // find this row again.
                    m_nGoPos = position;
                    // With no handler, or a handler without inventory, a new purchase starts with
                    // the order id as payload and a count of 0. With inventory, the handler is
                    // asked to retry instead.
                    if (m_IAPHandler == null || !m_IAPHandler.HasInventory()) {
                        REIAP_OrderStart(data.product_id, data.orderid, 0);
                    } else {
                        m_IAPHandler.RetryItem();
                    }
                }
            });
            holder.item_order_id.setText(data.orderid);
            holder.item_name.setText(data.name);
        }

        @Override
        public int getItemCount() {
            return m_kDataList.size();
        }

        /**
         * RecyclerView.ViewHolder用來保存需要顯示在View中的控件
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView item_order_id;
            public TextView item_name;
            public ViewHolder(View v) {
                super(v);
                // Child views are found once per holder, so binding only has to set text.
                item_order_id = (TextView) v.findViewById(XlUtil.GetResourceIdByName(m_ReBuyActivity,"id","item_order_id"));
                item_name = (TextView) v.findViewById(XlUtil.GetResourceIdByName(m_ReBuyActivity,"id","item_name"));
            }
        }
    }

    /**
     * Fetches the current user's pending re-buy orders from the server asynchronously and rebuilds
     * the list in the completion listener.
     */
    void getBillingItemList() {
        HashMap<String, String> args = new HashMap<String, String>();
        XlAccountAPI.MakeArg(args, 9, XlAccountAPI.GetUserID());

        String url = XlAccountAPI.MakeURL(13, args);
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, url);

        XlWebDataAsynTask task = new XlWebDataAsynTask(m_ReBuyActivity);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String response) {
                // The list is cleared before parsing, so a reply that fails to parse leaves it
                // empty rather than stale.
                m_kDataList.clear();
                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // 有 nums 表示有無法補儲的資料
                    // 有 items 代表實際補儲資料
                    String nums = obj.getString("nums");
                    // A count of "0" closes the activity at once, and the return skips the adapter
                    // refresh.
                    if (nums.contentEquals("0")) {
                        finish();
                        return;
                    }
                    // 有補儲資料, 修改 NUMS
                    TextView txt = (TextView) m_view.findViewById(XlUtil.GetResourceIdByName(m_ReBuyActivity, "id", "xl_rebuy_nums"));
                    // The count is passed as a format argument to the x_rebuy_item_nums string.
                    txt.setText(getString(XlUtil.GetResourceIdByName(m_ReBuyActivity, getPackageName(), "string", "x_rebuy_item_nums"), nums));

                    // 解析 ITEMS
                    JSONArray items = obj.getJSONArray("items");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = (JSONObject) items.get(i);
                        // Each item needs orderid, name and product_id. A missing key throws, and
                        // the catch below closes the activity.
                        m_kDataList.add(new BillingItem(item.getString("orderid"), item.getString("name"),item.getString("product_id")));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any JSON error, including a missing nums or items key, closes the activity;
                    // the adapter is still notified afterwards.
                    finish();
                }
                m_ListAdapter.notifyDataSetChanged();
            }
        });
        task.execute(url);
    }

    /**
     * Returns false without buying when the activity or handler is missing, or when the handler
     * reports no Google account. Returns true once PurchaseItem has been called; count is passed
     * through unchanged and logged as the type.
     */
    boolean REIAP_OrderStart(String product, String payload, int count) {
        if (m_ReBuyActivity == null)
            return false;
        if (m_IAPHandler == null || !m_IAPHandler.bHasGoogleAccount) {
            Log.i(TAG, "Check Google Account first!");
            return false;
        }
        Log.i(TAG, String.format("REIAP_OrderStart product: %s payload: %s type: %d", product, payload, count));
        m_IAPHandler.PurchaseItem(product, payload, count);
        return true;
    }

    /**
     * Asks the handler to consume the product with its payload, and does nothing when there is no
     * handler.
     */
    void REIAP_OrderFinish(String product, String payload) {
        if (m_ReBuyActivity == null)
            return;
        if (m_IAPHandler == null)
            return;
        Log.i(TAG, String.format("REIAP_OrderFinish product: %s payload: %s", product, payload));
        m_IAPHandler.ConsumeItem(product, payload);
    }

    /**
     * Sends the receipt and the original order id to the server for verification. Depending on the
     * status in the reply, it then consumes the item or shows an error, and in every case it
     * reloads the list.
     */
    void OnReIAPPayCheck(String orderid_org, String receipt, String payload) {
        if (m_ReBuyActivity == null)
            return;
        String url = XlAccountAPI.kBaseURL;
        Log.i(TAG, "OnReIAPPayCheck url: " + url);

        String raw_receipt = receipt;
        // These values stay empty when the receipt is empty or its JSON lacks a field, and they
        // are posted that way.
        String raw_productId = "";
        String raw_purchaseToken = "";
        String raw_orderId = "";

        if (raw_receipt.length() != 0) {
            // Keeps the receipt from its first '{' onward, so a receipt of "xy{...}" becomes
            // "{...}" and any text before the JSON is dropped.
            raw_receipt = raw_receipt.substring(raw_receipt.indexOf('{'));
            try {
                JSONObject receipt_data = new JSONObject(raw_receipt);
                raw_productId = receipt_data.getString("productId");
                raw_purchaseToken = receipt_data.getString("purchaseToken");
                raw_orderId = receipt_data.getString("orderId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String postContent = "";
        HashMap<String, String> args = new HashMap<String, String>();

        XlAccountAPI.MakeArg(args, 13, "google");
        XlAccountAPI.MakeArg(args, 0, XlAccountAPI.GetUserID());
        XlAccountAPI.MakeArg(args, 11, XlAccountAPI.GetCharid());
        XlAccountAPI.MakeArg(args, 10, XlAccountAPI.GetWorldid());
        XlAccountAPI.MakeArg(args, 14, XlAccountAPI.GetCharLevel());
        XlAccountAPI.MakeArg(args, 15, XlUtil.getTimeStamp());

        XlAccountAPI.MakeArg(args, 16, raw_productId);
        XlAccountAPI.MakeArg(args, 17, m_ReBuyActivity.getPackageName());

        // Player fields go through MakeArg and MakeURLContent, and the purchase fields are then
        // appended as raw name=value pairs.
        postContent = XlAccountAPI.MakeURLContent(14, args);
        postContent += "&orderId=" + raw_orderId;
        postContent += "&orderId_org=" + orderid_org;
        postContent += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        postContent += "&payload=" + payload;
        postContent += "&purchaseToken=" + raw_purchaseToken;
        postContent += "&receipt=" + raw_receipt;
        Log.i(TAG, "OnReIAPPayCheck orderId: " + raw_orderId + " orderId_org: " + orderid_org + " productId: " + raw_productId);

        // The request is posted with the Java_Post method to XlAccountAPI.kBaseURL.
        XlWebDataAsynTask task = new XlWebDataAsynTask(m_ReBuyActivity, XlWebDataAsynTask.eMethodType.Java_Post, true);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String response) {
                Log.i(TAG, "OnReIAPPayCheck Result: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String sResult = obj.getString("status");
                    String productId = obj.getString("product_id");
                    String sPayload = obj.getString("payload");
                    // Status "1" and "-2" both lead to consumption, using the product id and
                    // payload the server echoes back. Any other status, or a JSON error, shows the
                    // error dialog.
                    if (!sResult.contentEquals("1") && !sResult.contentEquals("-2")) {
                        Log.i(TAG, "REIAP pay_check fail: " + response);
                        ShowREIAPErrorMsg();
                    } else {
                        // status 1 or -2: consume the item
                        Log.d(TAG, String.format("pay_check result:%s consume product: %s payload: %s", sResult, productId, sPayload));

                        REIAP_OrderFinish(productId, sPayload);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    ShowREIAPErrorMsg();
                }

                // 把資料重新取得一次
                getBillingItemList();
            }
        });
        task.execute(url, postContent);
    }

    /**
     * Shows the x_rescode_err_11076 string in an untitled dialog whose OK button does nothing
     * beyond closing it.
     */
    void ShowREIAPErrorMsg(){
        String msg = m_ReBuyActivity.getResources().getString(XlUtil.GetResourceIdByName(m_ReBuyActivity, "string", "x_rescode_err_11076"));

        AlertDialog.Builder dialog = XlUtil.GetDialog(m_ReBuyActivity, "", msg);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }


}
