// Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android.core): nobody is signed in. Its session
// manager never has an active session (a session set from outside is not kept), and its API client's
// calls fail.
package com.twitter.sdk.android.core;

public class TwitterCore {
	private static final TwitterCore m_Inst = new TwitterCore();

	private final SessionManager<TwitterSession> m_SessionManager = new SessionManager<TwitterSession>() {
		@Override
		public TwitterSession getActiveSession() {
			return null;
		}

		@Override
		public void setActiveSession(TwitterSession session) {
		}

		@Override
		public void clearActiveSession() {
		}
	};

	private TwitterCore() {}

	public static TwitterCore getInstance() {
		return m_Inst;
	}

	public String getVersion() {
		return "stand-in";
	}

	public SessionManager<TwitterSession> getSessionManager() {
		return m_SessionManager;
	}

	public TwitterApiClient getApiClient(TwitterSession session) {
		return new TwitterApiClient();
	}
}
