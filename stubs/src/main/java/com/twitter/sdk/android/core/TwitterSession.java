// Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android.core): a user's token, id and name.
package com.twitter.sdk.android.core;

public class TwitterSession {
	private final TwitterAuthToken m_AuthToken;
	private final long m_UserId;
	private final String m_UserName;

	public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
		m_AuthToken = authToken;
		m_UserId = userId;
		m_UserName = userName;
	}

	// The session's id is its user's id.
	public long getId() {
		return m_UserId;
	}

	public long getUserId() {
		return m_UserId;
	}

	public String getUserName() {
		return m_UserName;
	}

	public TwitterAuthToken getAuthToken() {
		return m_AuthToken;
	}
}
