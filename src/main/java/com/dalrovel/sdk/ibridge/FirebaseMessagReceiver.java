/*
 * Receives Firebase Cloud Messaging callbacks. Each new registration token is logged and passed to
 * Firebase.saveTokenToPrefs, and messages that carry a notification payload go to
 * Firebase.showNotification.
 */
package com.dalrovel.sdk.ibridge;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagReceiver extends FirebaseMessagingService {

	private static final String TAG = "FirebaseMessagReceiver";

	@Override  
	public void onNewToken(String token) {
		super.onNewToken(token);

		Log.i(TAG, "onNewToken: " + token);
		Firebase.saveTokenToPrefs(token);
	}  

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		if(remoteMessage == null){
			Log.i(TAG, "remoteMessage == null");
			return;
		}
		if(remoteMessage.getNotification() == null){
			Log.i(TAG, "remoteMessage.getNotification() == null");
			return;
		}
		if(remoteMessage.getFrom() != null){
			Log.i(TAG, "From: " + remoteMessage.getFrom());
		}
		if(remoteMessage.getMessageId() != null){
			Log.i(TAG, "getMessageId: " + remoteMessage.getMessageId());
		}
		// Messages whose data holds this key are dropped without a notification; data-only
		// messages were already dropped by the notification check above.
		if(remoteMessage.getData().containsKey("af-uinstall-tracking")) {
			Log.i(TAG, "Message contain af-uinstall-tracking");
			return;
		}
		Firebase.showNotification(0, remoteMessage);
	}
}
