// Stand-in for the LINE SDK's LineAccessToken (com.linecorp.linesdk): the token string of a login.
package com.linecorp.linesdk;

public class LineAccessToken {
	private final String m_AccessToken;

	public LineAccessToken(String accessToken) {
		m_AccessToken = accessToken;
	}

	public String getAccessToken() {
		return m_AccessToken;
	}
}
