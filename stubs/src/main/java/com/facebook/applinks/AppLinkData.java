// Stand-in for the Facebook SDK's AppLinkData: there is no deferred app link (the handler receives null,
// posted to the main Looper).
package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private AppLinkData() {
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
		new Handler(Looper.getMainLooper()).post(() -> completionHandler.onDeferredAppLinkDataFetched(null));
	}
}
