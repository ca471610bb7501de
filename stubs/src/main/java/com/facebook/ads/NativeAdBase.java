// Stand-in for Facebook Audience Network's NativeAdBase: the base of native ads.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
	public enum MediaCacheFlag {
		ALL
	}
}
