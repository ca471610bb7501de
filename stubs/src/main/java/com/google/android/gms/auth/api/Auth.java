// Stand-in for Google Play services' Auth entry point: the sign-in API it holds reports no one signed in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {
	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
		@Override
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			return new GoogleSignInResult(null);
		}
	};

	private Auth() {}
}
