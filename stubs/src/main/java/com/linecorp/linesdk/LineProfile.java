// Stand-in for the LINE SDK's LineProfile (com.linecorp.linesdk): the user id of a login (no
// login succeeds here, so none is made).
package com.linecorp.linesdk;

public class LineProfile {
	public String getUserId() {
		return null;
	}
}
