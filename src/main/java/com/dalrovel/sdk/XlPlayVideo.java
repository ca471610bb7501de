/*
 * Plays a video over the activity, full screen or in a given rectangle, with optional skip
 * controls, a WebVTT subtitle track and decorative animated overlays. A Play call first resolves
 * the video and subtitle paths through CheckFileExist. It then builds the view tree on the UI
 * thread in initVideoView, and StartVideo sets the URI and starts playback. Completion, playback
 * errors, the skip button, touch-to-skip and the touch-to-start image all end in Stop, which
 * removes the layout, clears the view fields and sends VIDEO_EVENT_FINISH. m_bIsPlaying rejects a
 * second Play while a video is up and gates Stop, Pause and Resume. Both initVideoView and
 * StartVideo go through runOnUiThread, so from any one thread the views are built before
 * StartVideo touches m_VideoView.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Events are always sent through the static m_Inst, never through this, so a listener set on an
 * instance other than the one held by getInstance receives nothing.
 */
public class XlPlayVideo {

    final static String TAG = "XlPlayVideo";

    /**
     * Read only by InitAnimate. PATCH adds a progress bar fed by SetPatchProgress, TOUCHSTART adds
     * a fading image that stops playback when clicked, and ANIMATE adds four sprite views. NONE,
     * or any other value, adds nothing.
     */
    public static final int ANIM_MODE_NONE = 0;
    public static final int ANIM_MODE_PATCH = 1;
    public static final int ANIM_MODE_TOUCHSTART = 2;
    public static final int ANIM_MODE_ANIMATE = 3;

    /**
     * NO_SKIP hides the button and ignores touches. TOUCH_TO_SKIP stops on a touch-up on the
     * video. SKIP_BUTTON shows the button from the start. CLICK_TO_SHOW_BUTTON keeps it hidden
     * until the first touch-up on the video.
     */
    public static final int SKIP_MODE_NO_SKIP = 0;
    public static final int SKIP_MODE_TOUCH_TO_SKIP = 1;
    public static final int SKIP_MODE_SKIP_BUTTON = 2;
    public static final int SKIP_MODE_CLICK_TO_SHOW_BUTTON = 3;

    /**
     * Filled lazily by getInstance and never cleared in this class.
     */
    static XlPlayVideo m_Inst;
    Activity m_MainAC;
    ViewGroup m_RootView;
    RelativeLayout m_VideoLayout;
    CustomVideoView m_VideoView;
    ImageButton m_Skipbtn = null;

    /**
     * Sizes in dp, turned into pixels by multiplying with XlUtil.getDensity; at density 2.0 an
     * overlay is 160 by 80 pixels.
     */
    final int ANIM_UI_WIDTH = 80;
    final int ANIM_UI_HEIGHT = 40;
    final int SKIP_BTN_WIDTH = 90;
    final int SKIP_BTN_HEIGHT = 40;

    ImageView m_TranslateView = null;
    ImageView m_ScaleView = null;
    ImageView m_RotateView = null;
    ImageView m_AlphaView = null;
    ImageView m_SpriteView = null;
    ProgressBar m_ProgressBar = null;
    private XlAnimate m_anim = null;

    int m_nAnimMode = ANIM_MODE_NONE;
    int m_nSkipMode = SKIP_MODE_NO_SKIP;
    /**
     * Playback position in milliseconds, saved by Pause and sought by Resume; StartVideo resets it
     * to 0 for each new video.
     */
    int m_nPosition = 0;
    /**
     * Set true only inside StartVideo's UI-thread runnable and false only inside Stop's, so it
     * flips when those runnables run, not when Play or Stop is called.
     */
    boolean m_bIsPlaying = false;
    boolean m_bAnimateEnable = false;
    /**
     * Path or android.resource URI returned by CheckFileExist, or empty when no subtitle was
     * found, in which case setSubtitle fails to open it and only logs.
     */
    String m_kSubtitleFile = "";
    /**
     * START is sent when the first video frame renders (API 17 and up only). FINISH is sent at the
     * end of Stop, and also straight from Play when the video cannot be found.
     */
    public static final String VIDEO_EVENT_START = "video_start";
    public static final String VIDEO_EVENT_FINISH = "video_finish";
    OnEventListener m_OnEventListener = null;

    public interface OnEventListener {
        /**
         * The shown code always calls this with no values.
         */
        void onEventCall(String _kEvent, String... _kValues);
    }

    public void setOnEventListener(OnEventListener _arg) {
        m_OnEventListener = _arg;
    }

    /**
     * Runs the listener on the caller's thread: the UI thread from Stop and the info callback, but
     * the Play caller's thread when the video is missing.
     */
    void notifyOnEventListener(final String _kEvent, final String... _kValues) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(_kEvent, _kValues);
        }
    }

    /**
     * Lazy and unsynchronized. After the first call the Activity argument is ignored, so the first
     * activity passed stays in use.
     */
    public static XlPlayVideo getInstance(Activity mainAC) {
        if (m_Inst == null) {
            m_Inst = new XlPlayVideo(mainAC);
        }
        return m_Inst;
    }

    /**
     * The host view is taken once, here: XlAccountAPI.m_ParentView if set, otherwise the
     * activity's content frame. Every video layout is added to and removed from it.
     */
    public XlPlayVideo(Activity mainAC) {
        m_MainAC = mainAC;
        m_RootView = XlAccountAPI.m_ParentView;
        if (m_RootView == null) {
            m_RootView = (ViewGroup) mainAC.findViewById(android.R.id.content);
        }
    }

    /**
     * Position is in pixels via setX and setY. Width and height are raw LayoutParams values, so
     * they may be MATCH_PARENT. With no activity the method returns and nothing is built, yet Play
     * still goes on to StartVideo.
     */
    void initVideoView(final int _nX, final int _nY, final int _nWidth, final int _nHeight, int _nSkipMode, final boolean _loop, int _nAnimMode) {
        if (m_MainAC == null) {
            return;
        }

        Log.i(TAG, "initVideoView skip mode: " + _nSkipMode + " Anim mode: " + _nAnimMode);
        m_nSkipMode = _nSkipMode;
        m_nAnimMode = _nAnimMode;

        // The modes are stored before posting, so the runnable and the touch handler read the
        // values of this call.
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 视频播放
                // Layout
                m_VideoLayout = new RelativeLayout(m_MainAC);
                // The first Play overload passes MATCH_PARENT for both sizes, so it fills the root
                // view.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(_nWidth, _nHeight);
                m_VideoLayout.setLayoutParams(layoutParams);
                m_VideoLayout.setX(_nX);
                m_VideoLayout.setY(_nY);
                Log.i(TAG, String.format("video screen: (%f, %f) (%d, %d)", m_VideoLayout.getX(), m_VideoLayout.getY(), _nWidth, _nHeight));
                // A clickable layout consumes touches on the black area around the video, so they
                // do not fall through to views under it.
                m_VideoLayout.setClickable(true);
                m_VideoLayout.setBackgroundColor(Color.BLACK);

                // VideoView
                m_VideoView = new CustomVideoView(m_MainAC);
                // 适配android 8.0 android.media.AudioManager$OnAudioFocusChangeListener
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // With AUDIOFOCUS_NONE the VideoView does not request audio focus, so other
                    // audio is not paused by the video.
                    m_VideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                }

                RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Wrap-content and centred, so the surface takes the video's own size and black
                // bars fill the rest of the layout.
                videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                m_VideoView.setLayoutParams(videoViewParams);
                m_VideoView.setZOrderOnTop(true);
                m_VideoView.setZOrderMediaOverlay(true);
                m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // A looping player does not report completion, so a looping video runs
                        // until it is skipped, fails or Stop is called.
                        if (_loop) {
                            mp.setLooping(true);
                        }
                    }
                });
                // MEDIA_INFO_VIDEO_RENDERING_START needs API 17, so on older devices
                // VIDEO_EVENT_START is never sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    m_VideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            // 接受播放信息消息
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && m_Inst != null) {
                                m_Inst.notifyOnEventListener(VIDEO_EVENT_START);
                            }
                            return false;
                        }
                    });
                }
                m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.i(TAG, "video onCompletion!");
                        if (mp != null) {
                            // The player is reset here, then Stop releases the views. Stop does
                            // nothing if m_bIsPlaying is already false.
                            mp.reset();
                        }
                        Stop();
                    }
                });
                m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e(TAG, String.format("video onError! what: %d extra: %d", what, extra));
                        if (mp != null) {
                            mp.reset();
                        }
                        Stop();
                        // Returning true marks the error as handled, so VideoView neither shows
                        // its error dialog nor calls the completion listener, and Stop runs only
                        // once.
                        return true;
                    }
                });

                // 跳过按钮
                final int nResID = XlUtil.GetResourceIdByName(m_MainAC, "drawable", "pv_skip");
                // With no pv_skip drawable there is no button. SKIP_BUTTON then offers no skip at
                // all, and CLICK_TO_SHOW_BUTTON touches do nothing because of the null check
                // below.
                if (nResID != 0) {
                    m_Skipbtn = new ImageButton(m_MainAC);
                    m_Skipbtn.setBackgroundResource(nResID);
                    m_Skipbtn.setScaleType(ImageView.ScaleType.FIT_XY);

                    if (m_nSkipMode == SKIP_MODE_SKIP_BUTTON) {
                        m_Skipbtn.setVisibility(View.VISIBLE);
                    } else {
                        m_Skipbtn.setVisibility(View.GONE);
                    }

                    // Default margins in dp, used when the margin string resource is absent or
                    // malformed.
                    int nRightMargin = 25;
                    int nTopMargin = 2;
                    int nSkipMarginResID = XlUtil.GetResourceIdByName(m_MainAC, "string", "xlplayvideo_skip_margin");
                    if (nSkipMarginResID != 0) {
                        String strSkipMargin = m_MainAC.getResources().getString(nSkipMarginResID);
                        Log.i(TAG, "xlplayvideo_skip_margin: " + strSkipMargin);
                        // The resource holds "right|top" in dp; for example "30|5" gives a right
                        // margin of 30 and a top margin of 5. Both numbers are parsed before the
                        // right margin is assigned, so a bad second number leaves both defaults in
                        // place.
                        String[] strings = strSkipMargin.split("\\|");
                        if (strings.length == 2) {
                            try {
                                int nParsedRightMargin = Integer.parseInt(strings[0]);
                                nTopMargin = Integer.parseInt(strings[1]);
                                nRightMargin = nParsedRightMargin;
                            } catch (Exception e) {
                                Log.e(TAG, "xlplayvideo_skip_margin not valid");
                            }
                        } else {
                            Log.e(TAG, "xlplayvideo_skip_margin not valid");
                        }
                    }

                    RelativeLayout.LayoutParams skipbtnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    skipbtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    skipbtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // Converted to pixels: 25 dp at density 3.0 is 75 pixels.
                    skipbtnLayoutParams.rightMargin = (int) (nRightMargin * XlUtil.getDensity(m_MainAC));
                    skipbtnLayoutParams.topMargin = (int) (nTopMargin * XlUtil.getDensity(m_MainAC));
                    m_Skipbtn.setLayoutParams(skipbtnLayoutParams);

                    m_Skipbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.i(TAG, "video skip click!");
                            Stop();
                        }
                    });
                    XlUtil.setBtnTouchEffect(m_Skipbtn);
                } else {
                    Log.i(TAG, "skip img not found: drawable/pv_skip.png");
                }

                // Returning true consumes every touch on the video. Only ACTION_UP acts, so one
                // tap fires at most once.
                m_VideoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (m_nSkipMode == SKIP_MODE_TOUCH_TO_SKIP) {
                                Stop();
                            } else if (m_nSkipMode == SKIP_MODE_CLICK_TO_SHOW_BUTTON && m_Skipbtn != null) {
                                m_Skipbtn.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    }
                });

                // The button is added after the video, so it sits above it in drawing order.
                m_VideoLayout.addView(m_VideoView);
                if (m_Skipbtn != null) {
                    m_VideoLayout.addView(m_Skipbtn);
                }
                m_RootView.addView(m_VideoLayout);

                // Runs after the layout is attached; the overlays are added into m_VideoLayout, so
                // Stop's removeAllViews takes them away too.
                InitAnimate();
            }
        });
    }

    /**
     * Full-screen form: position 0,0 and MATCH_PARENT on both sides. A missing video sends FINISH
     * at once and builds no views.
     */
    public void Play(String strVideo, int _nSkipMode, boolean _loop, String strSubTitle, int _nAnimMode) {
        if (m_bIsPlaying) {
            Log.i(TAG, "video isPlaying!");
            return;
        }
        final String kFile = CheckFileExist(strVideo);
        if (kFile.isEmpty()) {
            if (m_Inst != null) {
                m_Inst.notifyOnEventListener(VIDEO_EVENT_FINISH);
            }
            return;
        }
        // Resolved on every call; an empty result only makes setSubtitle log.
        m_kSubtitleFile = CheckFileExist(strSubTitle);
        initVideoView(0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, _nSkipMode, _loop, _nAnimMode);
        StartVideo(kFile);
    }

    /**
     * Same flow as the full-screen Play, but the layout is placed at the given pixel position and
     * size.
     */
    public void Play(String strVideo, int _nSkipMode, boolean _loop, int _nX, int _nY, int _nWidth, int _nHeight, String strSubTitle, int _nAnimMode) {
        if (m_bIsPlaying) {
            Log.i(TAG, "video isPlaying!");
            return;
        }
        final String kFile = CheckFileExist(strVideo);
        if (kFile.isEmpty()) {
            if (m_Inst != null) {
                m_Inst.notifyOnEventListener(VIDEO_EVENT_FINISH);
            }
            return;
        }
        m_kSubtitleFile = CheckFileExist(strSubTitle);
        initVideoView(_nX, _nY, _nWidth, _nHeight, _nSkipMode, _loop, _nAnimMode);
        StartVideo(kFile);
    }

    /**
     * Called before each start, from StartVideo and from Resume. Only IOException is caught, and
     * it is logged.
     */
    void setSubtitle() {
        try {
            // A res/raw subtitle comes as an android.resource URI, which only the ContentResolver opens.
            InputStream fis = m_kSubtitleFile.startsWith("android.resource:")
                    ? m_MainAC.getContentResolver().openInputStream(Uri.parse(m_kSubtitleFile))
                    : new FileInputStream(m_kSubtitleFile);
            // The track is a forced WebVTT subtitle tagged with the device's default language.
            MediaFormat mf = MediaFormat.createSubtitleFormat(MediaPlayer.MEDIA_MIMETYPE_TEXT_VTT, Locale.getDefault().getLanguage());
            mf.setInteger(MediaFormat.KEY_IS_FORCED_SUBTITLE, 1);
            m_VideoView.addSubtitleSource(fis, mf);
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            Log.i(TAG, "Can't find Subtitle file: " + m_kSubtitleFile);
        }
    }

    /**
     * Order is URI, seek to 0, flag, subtitle, then start. VideoView holds the seek and start
     * until the player is prepared.
     */
    void StartVideo(final String _kFile) {
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "video start: " + _kFile);
                Uri uri = Uri.parse(_kFile);
                m_VideoView.setVideoURI(uri);
                m_nPosition = 0;
                m_VideoView.seekTo(m_nPosition);
                m_bIsPlaying = true;
                setSubtitle();
                m_VideoView.start();
            }
        });

    }

    /**
     * All teardown runs on the UI thread. FINISH is sent only after the layout has left the root
     * view, so a listener may call Play again.
     */
    public void Stop() {
        if (m_bIsPlaying) {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Stop");
                    m_bIsPlaying = false;

                    if (m_VideoView != null) {
                        m_VideoView.stopPlayback();
                    }
                    if (m_VideoLayout != null) {
                        m_VideoLayout.removeAllViews();
                    }
                    m_RootView.removeView(m_VideoLayout);
                    // The view fields are cleared so the next Play builds new views instead of
                    // reusing the released ones.
                    m_VideoView = null;
                    m_VideoLayout = null;
                    m_Skipbtn = null;

                    if (m_Inst != null) {
                        m_Inst.notifyOnEventListener(VIDEO_EVENT_FINISH);
                    }
                }
            });
        } else {
            Log.i(TAG, "No video is playing");
        }
    }

    /**
     * Runs on the caller's thread, not posted. It saves the position after pausing so Resume can
     * seek back to it.
     */
    public void Pause() {
        if (m_bIsPlaying) {
            m_VideoView.pause();
            m_nPosition = m_VideoView.getCurrentPosition();
            Log.i(TAG, "video pause!");
        }
    }

    /**
     * If Pause was not called since StartVideo, m_nPosition is still 0 and playback goes back to
     * the start.
     */
    public void Resume() {
        if (m_bIsPlaying) {
            m_VideoView.seekTo(m_nPosition);
            setSubtitle();
            m_VideoView.start();
            Log.i(TAG, "video resume!");
        }
    }

    public void SetVideoAnimateEnable(boolean _bEnable) {
        Log.i(TAG, "SetVideoAnimateEnable");
        m_bAnimateEnable = _bEnable;
    }

    /**
     * Runs on the UI thread from initVideoView and uses the shared XlAnimate instance to set the
     * chosen overlays on m_VideoLayout.
     */
    void InitAnimate() {
        m_anim = XlAnimate.getInstance();

        if (m_nAnimMode == ANIM_MODE_PATCH) {
            Log.i(TAG, "InitAnimate patch mode");
            // The bar is 200 by 20 dp, converted to pixels.
            int nWidth = (int) (200 * XlUtil.getDensity(m_MainAC));
            int nHeight = (int) (20 * XlUtil.getDensity(m_MainAC));
            m_ProgressBar = m_anim.SetProgressBar(m_MainAC, m_VideoLayout, nWidth, nHeight);
        } else if (m_nAnimMode == ANIM_MODE_TOUCHSTART) {
            Log.i(TAG, "InitAnimate touch to start mode");
            addAlphaBtn();
        } else if (m_nAnimMode == ANIM_MODE_ANIMATE) {
            Log.i(TAG, "InitAnimate anim mode");
            addTranslateBtn();
            addScaleBtn();
            addSpriteBtn();
            addRotateBtn();
        }
    }

    /**
     * Values outside 0 to 100 are ignored, and nothing happens unless PATCH mode created a bar.
     */
    public void SetPatchProgress(int _nProgress) {
        if (m_ProgressBar != null && _nProgress >= 0 && _nProgress <= 100) {
            m_ProgressBar.setProgress(_nProgress);
        }
    }

    /**
     * Places pv_touch_to_start centred 10 dp above the bottom and animates it through XlAnimate; a
     * click stops playback. Any exception is only logged, which can leave the overlay half built.
     */
    void addAlphaBtn() {
        try {
            m_AlphaView = new ImageView(m_MainAC);
            int nResID = XlUtil.GetResourceIdByName(m_MainAC, "drawable", "pv_touch_to_start");
            m_AlphaView.setBackgroundResource(nResID);
            m_AlphaView.setScaleType(ImageView.ScaleType.FIT_XY);
            int nWidth = (int) (ANIM_UI_WIDTH * XlUtil.getDensity(m_MainAC));
            int nHeight = (int) (ANIM_UI_HEIGHT * XlUtil.getDensity(m_MainAC));
            RelativeLayout.LayoutParams alphalayoutParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
            alphalayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            alphalayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            alphalayoutParams.bottomMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            m_AlphaView.setLayoutParams(alphalayoutParams);
            m_anim.SetAlphaAnim(m_AlphaView, 0.5f, 5000);
            m_VideoLayout.addView(m_AlphaView);
            m_AlphaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Stop();
                }
            });
            XlUtil.setBtnTouchEffect(m_AlphaView);
        } catch (Exception e) {
            Log.i(TAG, "pv_touch_to_start not found");
        }
    }

    /**
     * Top-left overlay with a frame animation built from the runingcat_png asset folder. Unlike
     * its siblings it has no try block, so a failure here propagates out of InitAnimate.
     */
    void addSpriteBtn() {
        m_SpriteView = new ImageView(m_MainAC);
        int nHeight = (int) (ANIM_UI_HEIGHT * XlUtil.getDensity(m_MainAC));
        int nWidth = (int) (ANIM_UI_WIDTH * XlUtil.getDensity(m_MainAC));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.leftMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
        layoutParams.topMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
        m_SpriteView.setLayoutParams(layoutParams);
        m_anim.SetFrameAnimByAssets(m_MainAC, m_SpriteView, "runingcat_png");
        m_SpriteView.setScaleType(ImageView.ScaleType.FIT_XY);
        m_VideoLayout.addView(m_SpriteView);
    }

    /**
     * Bottom-left overlay showing the first sprite frame with a scale animation.
     */
    void addScaleBtn() {
        try {
            m_ScaleView = new ImageView(m_MainAC);
            // The stream is closed once decoded; an IOException from open or close skips the view
            // entirely.
            InputStream inputStream = m_MainAC.getAssets().open("runingcat_png/sprite_1.png");
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            m_ScaleView.setBackground(drawable);
            m_ScaleView.setScaleType(ImageView.ScaleType.FIT_XY);
            int nHeight = (int) (ANIM_UI_HEIGHT * XlUtil.getDensity(m_MainAC));
            int nWidth = (int) (ANIM_UI_WIDTH * XlUtil.getDensity(m_MainAC));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.leftMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            layoutParams.bottomMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            m_ScaleView.setLayoutParams(layoutParams);
            m_anim.SetScaleAnim(m_ScaleView, 0.8f, 0.8f, 1000);
            m_VideoLayout.addView(m_ScaleView);
        } catch (IOException e) {
            Log.i(TAG, "sprite_1.png not found");
        }
    }

    /**
     * Bottom-right overlay, 25 dp above the bottom, with a rotate animation on the first sprite
     * frame.
     */
    void addRotateBtn() {
        try {
            m_RotateView = new ImageView(m_MainAC);
            InputStream inputStream = m_MainAC.getAssets().open("runingcat_png/sprite_1.png");
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            m_RotateView.setBackground(drawable);
            m_RotateView.setScaleType(ImageView.ScaleType.FIT_XY);
            int nHeight = (int) (ANIM_UI_HEIGHT * XlUtil.getDensity(m_MainAC));
            int nWidth = (int) (ANIM_UI_WIDTH * XlUtil.getDensity(m_MainAC));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.rightMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            layoutParams.bottomMargin = (int) (25 * XlUtil.getDensity(m_MainAC));
            m_RotateView.setLayoutParams(layoutParams);
            m_anim.SetRotateAnim(m_RotateView, 2000);
            m_VideoLayout.addView(m_RotateView);
        } catch (IOException e) {
            Log.i(TAG, "sprite_1.png not found");
        }
    }

    /**
     * Top-right overlay with a translate animation. It is added to the layout before the animation
     * is set, while the scale and rotate overlays set theirs first.
     */
    void addTranslateBtn() {
        try {
            m_TranslateView = new ImageView(m_MainAC);
            InputStream inputStream = m_MainAC.getAssets().open("runingcat_png/sprite_1.png");
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            m_TranslateView.setBackground(drawable);
            m_TranslateView.setScaleType(ImageView.ScaleType.FIT_XY);
            int nHeight = (int) (ANIM_UI_HEIGHT * XlUtil.getDensity(m_MainAC));
            int nWidth = (int) (ANIM_UI_WIDTH * XlUtil.getDensity(m_MainAC));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            layoutParams.rightMargin = (int) (10 * XlUtil.getDensity(m_MainAC));
            m_TranslateView.setLayoutParams(layoutParams);
            m_VideoLayout.addView(m_TranslateView);
            m_anim.SetTranslateAnim(m_TranslateView, 0, 20, 600);
        } catch (IOException e) {
            Log.i(TAG, "sprite_1.png not found");
        }
    }

    /**
     * Resolution tries three places in order. First an asset, copied into <external cache>/xlsdk
     * under its base name; then filePath as a direct file; then a res/raw entry by base name
     * without extension. For "videos/intro.mp4" the results would be the cache path ending
     * "xlsdk/intro.mp4", then "videos/intro.mp4", then an android.resource URI for raw "intro". An
     * empty string means the file was not found or there is no external cache dir.
     */
    private String CheckFileExist(String filePath) {
        if (m_MainAC == null || m_MainAC.getExternalCacheDir() == null) {
            Log.i(TAG, "CheckFileExist fail, activity || File = null");
            return "";
        }

        // With no slash, lastIndexOf gives -1 and the +1 makes it 0, so the whole path is kept as
        // the file name.
        String file = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        String xlsdk = m_MainAC.getExternalCacheDir().getAbsolutePath() + "/xlsdk";
        File dirFile = new File(xlsdk);
        dirFile.mkdirs();
        String strTarget = xlsdk + "/" + file;

        if (XlUtil.copyAssetFile(m_MainAC, filePath, strTarget)) {
            Log.i(TAG, "File in assets move to " + strTarget);
            return strTarget;
        }

        if (XlUtil.isFileExist(filePath)) {
            Log.i(TAG, "File is in sdcard.");
            return filePath;
        }

        // Raw resources are looked up without their extension, so "intro.mp4" is looked up as
        // "intro".
        int resID = XlUtil.GetResourceIdByName(m_MainAC, "raw", getFileNameNoEx(file));
        if (resID != 0) {
            Log.i(TAG, "File is in res/raw.");
            return "android.resource://" + m_MainAC.getPackageName() + "/" + resID;
        }

        Log.i(TAG, "file not found. path: " + filePath);

        return "";
    }

    /**
     * Cuts at the last dot: "intro.mp4" gives "intro", "a.b.mp4" gives "a.b", and a name with no
     * dot comes back unchanged. Null or empty input is returned as is.
     */
    private String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
