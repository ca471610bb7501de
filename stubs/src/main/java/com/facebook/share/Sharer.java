// Stand-in for the Facebook SDK's Sharer: holds the share result type (the stand-in dialogs never post).
package com.facebook.share;

public interface Sharer {
	class Result {
		public String getPostId() {
			return null;
		}
	}
}
