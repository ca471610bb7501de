// Stand-in for Google Mobile Ads' AdInspectorError.
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {
	public AdInspectorError(String message) {
		super(message);
	}
}
