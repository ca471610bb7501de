// Stand-in for Google Play services' One Tap SignInClient.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public interface SignInClient {
	Task<BeginSignInResult> beginSignIn(BeginSignInRequest signInRequest);

	SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException;

	Task<Void> signOut();
}
