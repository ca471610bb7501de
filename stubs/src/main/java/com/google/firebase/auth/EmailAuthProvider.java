// Stand-in for Firebase's EmailAuthProvider: makes an email credential (used only to link, which fails).
package com.google.firebase.auth;

public class EmailAuthProvider {
	private EmailAuthProvider() {}

	public static AuthCredential getCredential(String email, String password) {
		return new AuthCredential();
	}
}
