// Stand-in for the Facebook SDK's GameRequestDialog: every request ends without being sent (the
// registered callback's onCancel, posted to the main Looper).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
	public static final class Result {
		public List<String> getRequestRecipients() {
			return null;
		}
	}

	private FacebookCallback<Result> m_Callback = null;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		m_Callback = callback;
	}

	public void show(GameRequestContent content) {
		final FacebookCallback<Result> callback = m_Callback;
		if (callback == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> callback.onCancel());
	}
}
