package com.dalrovel.sdk;

import android.content.Context;
import android.widget.VideoView;

/**
 * The VideoView of XlPlayVideo. A plain VideoView measures itself to the video's aspect ratio;
 * this one fills the space its parent gives it (the video layout of XlPlayVideo), so the video
 * covers the whole play area.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // WRAP_CONTENT in a sized parent gives AT_MOST specs, whose size is the parent's.
        int nWidth = getDefaultSize(0, widthMeasureSpec);
        int nHeight = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(nWidth, nHeight);
    }
}
