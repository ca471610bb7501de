// Stand-in for the Facebook SDK's LoginManager: every login is cancelled (the registered callback's
// onCancel, posted to the main Looper), and nobody is ever logged in.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static LoginManager m_Inst = null;
	private FacebookCallback<LoginResult> m_Callback = null;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (m_Inst == null)
			m_Inst = new LoginManager();
		return m_Inst;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		m_Callback = callback;
	}

	public void logIn(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> callback = m_Callback;
		if (callback == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> callback.onCancel());
	}

	public void logOut() {
	}
}
