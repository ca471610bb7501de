/*
 * Builds a non-cancelable alert dialog whose body is one horizontal row: an indeterminate spinner
 * followed by a message label. Show, dismiss and the setters then act on those views. The
 * constructor creates every view and the dialog, so the null checks in the later methods only
 * guard fields the constructor has already filled. Colors arrive as strings and go through
 * Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XlProgressDialog {
    private static final String TAG = "XlProgressDialog";
    Activity m_Activity = null;
    ProgressBar m_ProgressBar = null;
    TextView m_TextView = null;
    AlertDialog.Builder m_DialogBuilder = null;
    AlertDialog m_Dialog = null;

    /**
     * These defaults are read only by the constructor, so changing them later does not restyle a
     * dialog that is already built. Sizes are in pixels, except the message size, which
     * TextView.setTextSize reads as sp.
     */
    int m_nPadding = 30;
    int m_nCircleSize = 200;
    int m_nMessageSize = 20;
    String m_kMessageColor = "#FAFAFA";
    String m_kBarColor = "#FAFAFA";
    float m_fAlpha = 0.95f;


    public XlProgressDialog(Activity activity, int Theme) {
        m_Activity = activity;

        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(m_nPadding, m_nPadding, m_nPadding, m_nPadding);
        ll.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParam;

        // initial progress bar
        llParam = new LinearLayout.LayoutParams(m_nCircleSize, m_nCircleSize);
        llParam.gravity = Gravity.CENTER;
        m_ProgressBar = new ProgressBar(activity);
        m_ProgressBar.setIndeterminate(true);
        // The spinner's right padding reuses the 30-pixel padding, which also sets the gap between
        // the spinner and the text.
        m_ProgressBar.setPadding(0, 0, m_nPadding, 0);
        // MULTIPLY scales each color channel of the spinner drawable by the tint, so a channel of
        // 250 out of 255 leaves the drawable's own color almost unchanged.
        m_ProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(m_kBarColor), PorterDuff.Mode.MULTIPLY);
        m_ProgressBar.setLayoutParams(llParam);

        // initial msg text
        llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;
        m_TextView = new TextView(activity);
        m_TextView.setText("Loading ...");
        m_TextView.setTextColor(Color.parseColor(m_kMessageColor));
        m_TextView.setTextSize(m_nMessageSize);
        m_TextView.setLayoutParams(llParam);

        ll.addView(m_ProgressBar);
        ll.addView(m_TextView);

        // A Theme of 0 falls back to the builder's default theme.
        if (Theme != 0) {
            m_DialogBuilder = new AlertDialog.Builder(activity, Theme);
        } else {
            m_DialogBuilder = new AlertDialog.Builder(activity);
        }

        m_DialogBuilder.setCancelable(false);
        m_DialogBuilder.setView(ll);

        m_Dialog = m_DialogBuilder.create();
        // Transparent
        Window window = m_Dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // An alpha of 0.95 makes the whole dialog window, content included, 95% opaque.
        wl.alpha = m_fAlpha;
        window.setAttributes(wl);

        Log.d(TAG, "XlProgressDialog create");
    }

    public void show() {
        if (m_Dialog == null)
            return;
        if (m_Activity != null)
            m_Dialog.show();
    }

    public void dismiss() {
        if (m_Dialog == null)
            return;
        if (m_Activity != null)
            m_Dialog.dismiss();
    }

    public boolean isShowing() {
        if (m_Dialog == null)
            return false;
        return m_Dialog.isShowing();
    }

    public void setCancelable(boolean flag) {
        if (m_DialogBuilder == null)
            return;
        // Both the builder and the already created dialog are updated, and the call on the dialog
        // is what changes the live behavior.
        m_DialogBuilder.setCancelable(flag);
        m_Dialog.setCancelable(flag);
    }

    public void setMessage(String text) {
        if (m_TextView == null)
            return;
        m_TextView.setText(text);
    }

    public void setMessageColor(String text) {
        if (m_TextView == null)
            return;
        m_TextView.setTextColor(Color.parseColor(text));
    }

    public void setMessageSize(int size) {
        if (m_TextView == null)
            return;
        m_TextView.setTextSize(size);
    }

    public void setBarColor(String text) {
        if (m_ProgressBar == null)
            return;
        // setColorFilter replaces the earlier filter, so repeated calls do not stack tints.
        m_ProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(text), PorterDuff.Mode.MULTIPLY);
    }


}
