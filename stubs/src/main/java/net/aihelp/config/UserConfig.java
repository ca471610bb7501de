// Stand-in for AIHelp's UserConfig: the user shown to customer service (the stand-in sends it nowhere,
// so it keeps nothing).
package net.aihelp.config;

public class UserConfig {
	public static class Builder {
		public Builder setUserId(String userId) {
			return this;
		}

		public Builder setUserName(String userName) {
			return this;
		}

		public Builder setServerId(String serverId) {
			return this;
		}

		public Builder setUserTags(String userTags) {
			return this;
		}

		public UserConfig build() {
			return new UserConfig();
		}
	}
}
