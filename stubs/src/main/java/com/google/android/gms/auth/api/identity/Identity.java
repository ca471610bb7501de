// Stand-in for Google Play services' Identity (One Tap): hands out a SignInClient with no saved
// credentials, so One Tap answers cancelled.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Identity {
	private Identity() {}

	public static SignInClient getSignInClient(Activity activity) {
		return new SignInClient() {
			@Override
			public Task<BeginSignInResult> beginSignIn(BeginSignInRequest signInRequest) {
				return Tasks.forException(new ApiException(CommonStatusCodes.CANCELED, "No saved credentials."));
			}

			@Override
			public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
				throw new ApiException(CommonStatusCodes.CANCELED, "Sign-in was cancelled.");
			}

			@Override
			public Task<Void> signOut() {
				return Tasks.forResult(null);
			}
		};
	}
}
