// Stand-in for Google Mobile Ads' native MediaView: an empty frame that keeps the content it is given.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
	private MediaContent m_Content;

	public MediaView(Context context) {
		super(context);
	}

	public void setMediaContent(MediaContent content) {
		m_Content = content;
	}
}
