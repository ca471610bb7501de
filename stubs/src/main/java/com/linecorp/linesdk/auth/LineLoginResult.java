// Stand-in for the LINE SDK's LineLoginResult (com.linecorp.linesdk.auth): the outcome of a login.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
	private final LineApiResponseCode m_ResponseCode;
	private final LineApiError m_ErrorData;

	LineLoginResult(LineApiResponseCode responseCode, LineApiError errorData) {
		m_ResponseCode = responseCode;
		m_ErrorData = errorData;
	}

	public LineApiResponseCode getResponseCode() {
		return m_ResponseCode;
	}

	// No login succeeds here, so there is never a credential or a profile.
	public LineCredential getLineCredential() {
		return null;
	}

	public LineProfile getLineProfile() {
		return null;
	}

	public LineApiError getErrorData() {
		return m_ErrorData;
	}
}
