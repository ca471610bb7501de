// Stand-in for the LINE SDK's LineLoginApi (com.linecorp.linesdk.auth): login answers cancelled. The login
// Intent opens nothing, and every login result read from an Intent is CANCEL.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {
	private LineLoginApi() {}

	public static Intent getLoginIntent(Context context, String channelId) {
		return new Intent();
	}

	public static LineLoginResult getLoginResultFromIntent(Intent intent) {
		return new LineLoginResult(LineApiResponseCode.CANCEL, new LineApiError("LINE SDK not available: login cancelled."));
	}
}
