package com.dalrovel.sdk;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The animations XlPlayVideo puts over a video: a patch progress bar, and looping alpha, frame,
 * scale, rotate and translate animations. Each looping animation runs until its view is removed.
 */
public class XlAnimate {
    final static String TAG = "XlAnimate";
    final int FRAME_DURATION = 100;
    final int PROGRESS_BOTTOM_MARGIN = 20;

    static XlAnimate m_Inst;

    public static XlAnimate getInstance() {
        if (m_Inst == null)
            m_Inst = new XlAnimate();
        return m_Inst;
    }

    /**
     * A horizontal bar from 0 to 100, nWidth x nHeight pixels, centred at the bottom of parent.
     */
    public ProgressBar SetProgressBar(Activity ac, RelativeLayout parent, int nWidth, int nHeight) {
        ProgressBar bar = new ProgressBar(ac, null, android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(false);
        bar.setMax(100);
        bar.setProgress(0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = (int) (PROGRESS_BOTTOM_MARGIN * ac.getResources().getDisplayMetrics().density);
        bar.setLayoutParams(layoutParams);
        parent.addView(bar);
        return bar;
    }

    /**
     * Fades between full opacity and fAlpha, each way in nDuration ms.
     */
    public void SetAlphaAnim(View view, float fAlpha, int nDuration) {
        AlphaAnimation anim = new AlphaAnimation(1.f, fAlpha);
        anim.setDuration(nDuration);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(anim);
    }

    /**
     * Plays the pictures of an assets folder as frames, FRAME_DURATION ms each, in the order of the
     * number in their names (sprite_1.png, sprite_2.png, ..., sprite_10.png). A missing or empty
     * folder leaves the view empty.
     */
    public void SetFrameAnimByAssets(Activity ac, ImageView view, String kAssetDir) {
        String[] files;
        try {
            files = ac.getAssets().list(kAssetDir);
        } catch (IOException e) {
            files = null;
        }
        if (files == null || files.length == 0) {
            Log.i(TAG, "no frames in assets/" + kAssetDir);
            return;
        }

        Arrays.sort(files, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int nDiff = Long.compare(frameNumber(a), frameNumber(b));
                return nDiff != 0 ? nDiff : a.compareTo(b);
            }
        });

        final AnimationDrawable frames = new AnimationDrawable();
        frames.setOneShot(false);
        for (String file : files) {
            try {
                InputStream is = ac.getAssets().open(kAssetDir + "/" + file);
                Drawable frame = Drawable.createFromStream(is, file);
                is.close();
                if (frame != null)
                    frames.addFrame(frame, FRAME_DURATION);
            } catch (IOException e) {
                Log.i(TAG, "frame not read: " + file);
            }
        }
        if (frames.getNumberOfFrames() == 0)
            return;

        view.setImageDrawable(frames);
        // Started once the view is in a window, so the frames get scheduled.
        view.post(new Runnable() {
            @Override
            public void run() {
                frames.start();
            }
        });
    }

    /**
     * The digits of a file name as a number, e.g. "sprite_12.png" gives 12; -1 without digits.
     */
    static long frameNumber(String kName) {
        String kDigits = kName.replaceAll("[^0-9]", "");
        if (kDigits.isEmpty() || kDigits.length() > 18)
            return -1;
        return Long.parseLong(kDigits);
    }

    /**
     * Scales between full size and (fScaleX, fScaleY) around the centre, each way in nDuration ms.
     */
    public void SetScaleAnim(View view, float fScaleX, float fScaleY, int nDuration) {
        ScaleAnimation anim = new ScaleAnimation(1.f, fScaleX, 1.f, fScaleY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(nDuration);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(anim);
    }

    /**
     * Turns around the centre at an even speed, one turn per nDuration ms.
     */
    public void SetRotateAnim(View view, int nDuration) {
        RotateAnimation anim = new RotateAnimation(0.f, 360.f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(nDuration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }

    /**
     * Moves back and forth by (nX, nY) dp, each way in nDuration ms.
     */
    public void SetTranslateAnim(View view, int nX, int nY, int nDuration) {
        float fDensity = view.getResources().getDisplayMetrics().density;
        TranslateAnimation anim = new TranslateAnimation(0.f, nX * fDensity, 0.f, nY * fDensity);
        anim.setDuration(nDuration);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(anim);
    }
}
