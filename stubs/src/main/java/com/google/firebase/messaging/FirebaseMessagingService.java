// Stand-in for Firebase's FirebaseMessagingService: a plain Service that nothing binds to; no token
// or message ever arrives (no push service here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onNewToken(String token) {}

	public void onMessageReceived(RemoteMessage message) {}
}
