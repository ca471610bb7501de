// Stand-in for the Facebook SDK's GraphRequest: a request gets no data back (the callback receives a null object).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final GraphJSONObjectCallback m_Callback;

	private GraphRequest(GraphJSONObjectCallback callback) {
		m_Callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(callback);
	}

	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		if (m_Callback == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> m_Callback.onCompleted(null, new GraphResponse()));
	}
}
