// Stand-in for AIHelp's ApiConfig: which support entrance to open.
package net.aihelp.config;

public class ApiConfig {
	private final String m_EntranceId;

	private ApiConfig(Builder builder) {
		m_EntranceId = builder.m_EntranceId;
	}

	public static class Builder {
		private String m_EntranceId;

		public Builder setEntranceId(String entranceId) {
			m_EntranceId = entranceId;
			return this;
		}

		public ApiConfig build() {
			return new ApiConfig(this);
		}
	}
}
