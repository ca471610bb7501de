// Stand-in for the LINE SDK's LineCredential (com.linecorp.linesdk): the access token of a login (no
// login succeeds here, so none is made).
package com.linecorp.linesdk;

public class LineCredential {
	public LineAccessToken getAccessToken() {
		return null;
	}
}
