// Stand-in for Google Play services' ApiException: a failed call and its CommonStatusCodes status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	private final int m_nStatusCode;

	public ApiException(int statusCode, String message) {
		super(statusCode + ": " + message);
		m_nStatusCode = statusCode;
	}

	public int getStatusCode() {
		return m_nStatusCode;
	}
}
