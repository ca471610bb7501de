// Stand-in for Facebook Audience Network's BuildConfigApi: reports the stand-in's version name.
package com.facebook.ads.internal.api;

import android.content.Context;

public class BuildConfigApi {
	private BuildConfigApi() {
	}

	public static String getVersionName(Context context) {
		return "stand-in";
	}
}
