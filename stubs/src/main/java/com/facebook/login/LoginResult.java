// Stand-in for the Facebook SDK's LoginResult (the stand-in LoginManager never succeeds, so none is made).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	private final AccessToken m_AccessToken;

	public LoginResult(AccessToken accessToken) {
		m_AccessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return m_AccessToken;
	}
}
