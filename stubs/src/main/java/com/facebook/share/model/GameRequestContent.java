// Stand-in for the Facebook SDK's GameRequestContent.
package com.facebook.share.model;

public final class GameRequestContent {
	private final String m_Title;
	private final String m_Message;

	private GameRequestContent(Builder builder) {
		m_Title = builder.m_Title;
		m_Message = builder.m_Message;
	}

	public static class Builder {
		private String m_Title;
		private String m_Message;

		public Builder setTitle(String title) {
			m_Title = title;
			return this;
		}

		public Builder setMessage(String message) {
			m_Message = message;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
