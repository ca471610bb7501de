// Stand-in for Firebase Cloud Messaging: there is no push service here, so no token can be had.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
	private static FirebaseMessaging s_Inst;

	private FirebaseMessaging() {}

	public static synchronized FirebaseMessaging getInstance() {
		if (s_Inst == null) s_Inst = new FirebaseMessaging();
		return s_Inst;
	}

	public Task<String> getToken() {
		return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE: no push service (stand-in)"));
	}

	public Task<Void> deleteToken() {
		return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE: no push service (stand-in)"));
	}
}
