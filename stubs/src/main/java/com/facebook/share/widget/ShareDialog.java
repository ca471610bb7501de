// Stand-in for the Facebook SDK's ShareDialog: every share ends without a post (the registered
// callback's onCancel, posted to the main Looper).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
	public enum Mode {
		FEED
	}

	private FacebookCallback<Sharer.Result> m_Callback = null;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		m_Callback = callback;
	}

	public void show(ShareContent content, Mode mode) {
		show(content);
	}

	public void show(ShareContent content) {
		final FacebookCallback<Sharer.Result> callback = m_Callback;
		if (callback == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> callback.onCancel());
	}
}
