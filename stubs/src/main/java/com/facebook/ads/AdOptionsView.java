// Stand-in for Facebook Audience Network's AdOptionsView: an empty View (there are no ad options to offer).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
	public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
		super(context);
	}
}
