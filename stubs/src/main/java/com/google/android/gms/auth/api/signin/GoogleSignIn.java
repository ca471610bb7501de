// Stand-in for Google Play services' GoogleSignIn: hands out the stand-in GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
	private GoogleSignIn() {}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}
}
