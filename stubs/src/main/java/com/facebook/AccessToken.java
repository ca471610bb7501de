// Stand-in for the Facebook SDK's AccessToken: nobody is logged in, so there is no current token.
package com.facebook;

public final class AccessToken {
	private final String m_Token;
	private final String m_UserId;

	public AccessToken(String token, String userId) {
		m_Token = token;
		m_UserId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public String getToken() {
		return m_Token;
	}

	public String getUserId() {
		return m_UserId;
	}
}
