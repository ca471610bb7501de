// Stand-in for the LINE SDK's LineAccessToken (com.linecorp.linesdk): the token string of a login
// (no login succeeds here, so none is made).
package com.linecorp.linesdk;

public class LineAccessToken {
	public String getAccessToken() {
		return null;
	}
}
