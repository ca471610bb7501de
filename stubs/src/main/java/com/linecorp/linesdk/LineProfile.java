// Stand-in for the LINE SDK's LineProfile (com.linecorp.linesdk): the user id of a login.
package com.linecorp.linesdk;

public class LineProfile {
	private final String m_UserId;

	public LineProfile(String userId) {
		m_UserId = userId;
	}

	public String getUserId() {
		return m_UserId;
	}
}
