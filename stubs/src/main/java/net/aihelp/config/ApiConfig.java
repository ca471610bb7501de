// Stand-in for AIHelp's ApiConfig: which support entrance to open (the stand-in opens none, so it keeps
// nothing).
package net.aihelp.config;

public class ApiConfig {
	public static class Builder {
		public Builder setEntranceId(String entranceId) {
			return this;
		}

		public ApiConfig build() {
			return new ApiConfig();
		}
	}
}
