// Stand-in for Firebase's FirebaseUser. FirebaseAuth's stand-in never has a signed-in user, so none is
// made; linking fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
	FirebaseUser() {}

	public Task<AuthResult> linkWithCredential(AuthCredential credential) {
		return FirebaseAuth.failed();
	}
}
