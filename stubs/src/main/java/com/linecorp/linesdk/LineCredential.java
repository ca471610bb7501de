// Stand-in for the LINE SDK's LineCredential (com.linecorp.linesdk): holds the access token of a login.
package com.linecorp.linesdk;

public class LineCredential {
	private final LineAccessToken m_AccessToken;

	public LineCredential(LineAccessToken accessToken) {
		m_AccessToken = accessToken;
	}

	public LineAccessToken getAccessToken() {
		return m_AccessToken;
	}
}
