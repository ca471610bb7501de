// Stand-in for the LINE SDK's LineApiError (com.linecorp.linesdk): the message of a login that did not succeed.
package com.linecorp.linesdk;

public class LineApiError {
	private final String m_Message;

	public LineApiError(String message) {
		m_Message = message;
	}

	@Override
	public String toString() {
		return "LineApiError{message='" + m_Message + "'}";
	}
}
