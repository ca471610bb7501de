/*
 * Holds the fields of one web-payment receipt in a lazily created shared instance: getReceiptData
 * parses a JSON string into the string fields and clearWebPayData resets them to empty.
 */
package com.dalrovel.sdk;

import android.util.Log;

import org.json.JSONObject;

public class XlWebPayData {
    final String TAG = "XlWebPayData";
    public String m_xlReceiptJson = "";

    public String m_xlProductId = "";
    public String m_xlOrderId = "";
    public String m_xlOrderKey = "";
    public String m_xlPayload = "";
    public String m_xlReceipt = "";
    public String m_xlPayment = "";
    static XlWebPayData m_Inst;

    public XlWebPayData() {

    }

    public static XlWebPayData getInst() {
        if (m_Inst == null) {
            m_Inst = new XlWebPayData();
        }

        return m_Inst;
    }

    /**
     * Fields are assigned in order; a missing key makes getString throw, leaving earlier fields
     * updated and later ones at their old values, and the error is only logged.
     */
    public void getReceiptData(String receipt) {
        try {
            m_xlReceiptJson = receipt;
            JSONObject json = new JSONObject(m_xlReceiptJson);

            m_xlProductId = json.getString("productid");
            m_xlOrderId = json.getString("xlpay_orderid");
            m_xlOrderKey = json.getString("order_key");
            m_xlPayload = json.getString("payload");
            m_xlReceipt = json.getString("receipt");

        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * m_xlPayment is not reset here.
     */
    public void clearWebPayData() {
        m_xlReceiptJson = "";

        m_xlProductId = "";
        m_xlOrderId = "";
        m_xlOrderKey = "";
        m_xlPayload = "";
        m_xlReceipt = "";
    }
}
