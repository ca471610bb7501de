// Stand-in for Google Mobile Ads' ResponseInfo. The stand-in ads never load, so nothing makes one.
package com.google.android.gms.ads;

public abstract class ResponseInfo {
	public abstract String getMediationAdapterClassName();
}
