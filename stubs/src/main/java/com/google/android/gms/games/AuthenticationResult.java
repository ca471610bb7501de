// Stand-in for Play Games Services v2's AuthenticationResult (com.google.android.gms.games): whether
// the game is signed in to Play Games.
package com.google.android.gms.games;

public final class AuthenticationResult {
	private final boolean m_bAuthenticated;

	AuthenticationResult(boolean authenticated) {
		m_bAuthenticated = authenticated;
	}

	public boolean isAuthenticated() {
		return m_bAuthenticated;
	}
}
