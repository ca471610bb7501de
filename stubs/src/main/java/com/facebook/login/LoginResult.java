// Stand-in for the Facebook SDK's LoginResult (the stand-in LoginManager never succeeds, so none is made).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	public AccessToken getAccessToken() {
		return null;
	}
}
