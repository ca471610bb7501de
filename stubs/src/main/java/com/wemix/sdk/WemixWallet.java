// Stand-in for the WEMIX wallet SDK's client: there is no wallet here, so it is never connected.
// Every request ends in onFailure, posted to the main Looper as a real SDK answers later: a login
// as cancelled, the others as not connected.
package com.wemix.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WemixWallet {
	private static final String ERROR_CANCELLED = "cancelled";
	private static final String ERROR_NOT_CONNECTED = "not connected";

	public interface ResultListener {
		void onSuccess(String result);

		void onFailure(String error);
	}

	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	public WemixWallet(Context context, String clientId, String redirectScheme) {
	}

	public void login(ResultListener listener) {
		fail(listener, ERROR_CANCELLED);
	}

	public void getBalance(String chainType, String ticker, String address, ResultListener listener) {
		fail(listener, ERROR_NOT_CONNECTED);
	}

	public void signTransaction(String address, String caver, String amount, String privateKey, String callbackId, String data, ResultListener listener) {
		fail(listener, ERROR_NOT_CONNECTED);
	}

	public void queryNFTs(String address, String apiKey, String chainType, ResultListener listener) {
		fail(listener, ERROR_NOT_CONNECTED);
	}

	private void fail(final ResultListener listener, final String error) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(error);
			}
		});
	}
}
