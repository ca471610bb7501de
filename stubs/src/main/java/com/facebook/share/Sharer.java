// Stand-in for the Facebook SDK's Sharer: holds the share result type (the stand-in dialogs never post).
package com.facebook.share;

public interface Sharer {
	class Result {
		private final String m_PostId;

		public Result(String postId) {
			m_PostId = postId;
		}

		public String getPostId() {
			return m_PostId;
		}
	}
}
