// Stand-in for the Facebook SDK's AccessToken: nobody is logged in, so there is no current token.
package com.facebook;

public final class AccessToken {
	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public String getToken() {
		return null;
	}

	public String getUserId() {
		return null;
	}
}
