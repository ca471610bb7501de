// Stand-in for AIHelp's UserConfig: the user shown to customer service.
package net.aihelp.config;

public class UserConfig {
	private final String m_UserId;
	private final String m_UserName;
	private final String m_ServerId;
	private final String m_UserTags;

	private UserConfig(Builder builder) {
		m_UserId = builder.m_UserId;
		m_UserName = builder.m_UserName;
		m_ServerId = builder.m_ServerId;
		m_UserTags = builder.m_UserTags;
	}

	public static class Builder {
		private String m_UserId;
		private String m_UserName;
		private String m_ServerId;
		private String m_UserTags;

		public Builder setUserId(String userId) {
			m_UserId = userId;
			return this;
		}

		public Builder setUserName(String userName) {
			m_UserName = userName;
			return this;
		}

		public Builder setServerId(String serverId) {
			m_ServerId = serverId;
			return this;
		}

		public Builder setUserTags(String userTags) {
			m_UserTags = userTags;
			return this;
		}

		public UserConfig build() {
			return new UserConfig(this);
		}
	}
}
