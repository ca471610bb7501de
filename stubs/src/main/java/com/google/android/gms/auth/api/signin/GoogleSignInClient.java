// Stand-in for Google Play services' GoogleSignInClient. Its sign-in Intent comes back with no account
// (Auth.GoogleSignInApi reports "not signed in"); signing out succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
	GoogleSignInClient() {}

	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	public Task<Void> signOut() {
		return Tasks.forResult(null);
	}
}
