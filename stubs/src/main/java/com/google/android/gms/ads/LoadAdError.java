// Stand-in for Google Mobile Ads' LoadAdError: an ad that did not load. No ad network answered, so there
// is no ResponseInfo.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
	public LoadAdError(String message) {
		super(message);
	}

	public ResponseInfo getResponseInfo() {
		return null;
	}
}
