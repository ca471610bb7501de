// Stand-in for Facebook Audience Network's AdError: why an ad failed to load.
package com.facebook.ads;

public class AdError {
	static final String NO_FILL = "No fill";

	private final String m_ErrorMessage;

	public AdError(String errorMessage) {
		m_ErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return m_ErrorMessage;
	}
}
