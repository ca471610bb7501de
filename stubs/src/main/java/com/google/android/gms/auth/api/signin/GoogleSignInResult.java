// Stand-in for Google Play services' GoogleSignInResult: a success exactly when it holds an account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
	private final GoogleSignInAccount m_Account;

	public GoogleSignInResult(GoogleSignInAccount account) {
		m_Account = account;
	}

	public boolean isSuccess() {
		return m_Account != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return m_Account;
	}
}
