// Stand-in for Firebase Authentication: no auth server here, so every sign-in or sign-up fails and no
// one is signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
	private static FirebaseAuth s_Inst;

	private FirebaseAuth() {}

	public static synchronized FirebaseAuth getInstance() {
		if (s_Inst == null) s_Inst = new FirebaseAuth();
		return s_Inst;
	}

	public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
		return failed();
	}

	public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
		return failed();
	}

	public Task<AuthResult> signInAnonymously() {
		return failed();
	}

	// No one is ever signed in.
	public FirebaseUser getCurrentUser() {
		return null;
	}

	public void signOut() {}

	static Task<AuthResult> failed() {
		return Tasks.forException(new Exception("Firebase Authentication is not available (stand-in)"));
	}
}
