package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The floating button the game shows over itself. Dragged, it docks to the nearest side edge
 * (unless xlfloatball_mode is 1, where it stays where it is dropped); tapped, it opens or closes
 * a menu of the SDK's pages, which open in the floating web view (XlFloatWebViewFragment, or
 * XlFloatWebViewActivity when XlAccountAPI.m_bIsFragment is false).
 *
 * Settings (integer resources, 0 when absent): xlfloatball_hide_notice / _pay / _service / _fb /
 * _lobi / _twitter / _reward = 1 drops that entry; xlfloatball_aihelp = 1 makes the service entry
 * open AIHelp instead of the "cs" page; xlfloatball_anim = 1 slides the ball to its edge instead
 * of moving it at once. The string xlfloatball_twitter, when not empty, is the URL the twitter
 * entry opens in the browser instead of the "twitter" page.
 */
public class XlFloatingBall {
    final static String TAG = "XlFloatingBall";

    /** Event sent when the ball is hidden, by its "Hide" entry or a zero size. */
    public static final int FLOATBALL_EVENT_HIDE = 1;

    final float BUTTON_CLICK_DOWN_ALPHA = 0.6f;
    final int   DOCK_ANIM_DURATION = 200;

    static XlFloatingBall m_Inst;

    Activity  m_MainAC;
    ViewGroup m_RootView;
    View      m_BallLayout;
    Button    m_Ball;
    View      m_Menu;
    boolean   m_bShow = false;
    boolean   m_bPlaced = false;
    int       m_nMode = 0;
    int       m_nAnim = 0;

    public interface OnEventListener {
        void onEventCall(int nEvent, String... kValue);
    }
    OnEventListener m_OnEventListener = null;
    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }
    void notifyOnEventListener(int nEvent, String... kValue) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(nEvent, kValue);
        }
    }

    /**
     * JXLSDKMgr may ask before it has an activity (IsFloatingBallShow has no null check). An
     * instance made without one is replaced by the first call that brings an activity.
     */
    public static XlFloatingBall getInstance(Activity activity) {
        if (m_Inst == null || (m_Inst.m_MainAC == null && activity != null)) {
            m_Inst = new XlFloatingBall(activity);
        }
        return m_Inst;
    }

    public XlFloatingBall(Activity activity) {
        m_MainAC = activity;
        if (m_MainAC == null)
            return;

        // The ball goes over the SDK's parent view, or the activity's content view.
        m_RootView = XlAccountAPI.m_ParentView;
        if (m_RootView == null)
            m_RootView = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public boolean isFloatBallShow() {
        return m_bShow;
    }

    /**
     * Shows the ball at nBallWidth x nBallHeight pixels, or resizes it when it is already shown. A
     * width or height of 0 or less hides it.
     */
    public void setFloatBallVisible(final int nBallWidth, final int nBallHeight) {
        if (m_MainAC == null)
            return;

        Log.i(TAG, String.format("setFloatBallVisible (%d, %d)", nBallWidth, nBallHeight));
        if (nBallWidth <= 0 || nBallHeight <= 0) {
            hideFloatBall();
            return;
        }

        m_bShow = true;
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_BallLayout == null) {
                    initBallView();
                }
                ViewGroup.LayoutParams params = m_Ball.getLayoutParams();
                params.width = nBallWidth;
                params.height = nBallHeight;
                m_Ball.setLayoutParams(params);
                m_BallLayout.setVisibility(View.VISIBLE);

                // The first position (left edge, a third down) needs the overlay's size, known
                // only after layout. Later shows keep the last position.
                if (!m_bPlaced) {
                    m_BallLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            m_bPlaced = true;
                            moveBall(0, (m_BallLayout.getHeight() - m_Ball.getHeight()) / 3.f);
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes the ball and its menu off the screen and sends FLOATBALL_EVENT_HIDE. Does nothing
     * when the ball is not shown.
     */
    void hideFloatBall() {
        if (!m_bShow)
            return;

        m_bShow = false;
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_BallLayout != null) {
                    m_Menu.setVisibility(View.GONE);
                    m_BallLayout.setVisibility(View.GONE);
                }
                notifyOnEventListener(FLOATBALL_EVENT_HIDE);
            }
        });
    }

    /**
     * Builds the overlay once. The overlay fills the root view but takes no touches itself, so the
     * game under it keeps getting every touch outside the ball and the menu.
     */
    void initBallView() {
        m_nMode = XlUtil.GetIntResourceByName(m_MainAC, "xlfloatball_mode");
        m_nAnim = XlUtil.GetIntResourceByName(m_MainAC, "xlfloatball_anim");

        int nResId = XlUtil.GetResourceIdByName(m_MainAC, "layout", "x_floatball");
        m_BallLayout = LayoutInflater.from(m_MainAC).inflate(nResId, m_RootView, false);
        m_RootView.addView(m_BallLayout);

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "xlfloat_menu");
        m_Menu = m_BallLayout.findViewById(nResId);
        m_Menu.setVisibility(View.GONE);

        nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", "xlfloat_ball");
        m_Ball = m_BallLayout.findViewById(nResId);
        m_Ball.setOnTouchListener(new View.OnTouchListener() {
            final int nTouchSlop = ViewConfiguration.get(m_MainAC).getScaledTouchSlop();
            float fDownX, fDownY, fStartX, fStartY;
            boolean bDragging;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        fDownX = event.getRawX();
                        fDownY = event.getRawY();
                        fStartX = view.getX();
                        fStartY = view.getY();
                        bDragging = false;
                        view.animate().cancel();
                        view.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        float fDx = event.getRawX() - fDownX;
                        float fDy = event.getRawY() - fDownY;
                        // Moves within the touch slop still count as a tap.
                        if (!bDragging && Math.abs(fDx) < nTouchSlop && Math.abs(fDy) < nTouchSlop)
                            break;
                        if (!bDragging) {
                            bDragging = true;
                            m_Menu.setVisibility(View.GONE);
                        }
                        moveBall(fStartX + fDx, fStartY + fDy);
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                        view.setAlpha(1.f);
                        if (bDragging)
                            dockBall();
                        else
                            toggleMenu();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1.f);
                        if (bDragging)
                            dockBall();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        // Each entry is left out when its xlfloatball_hide_* setting is 1.
        initMenuItem("xlfloat_notice", "xlfloatball_hide_notice", new View.OnClickListener() {
            public void onClick(View v) {
                openPage(XlAccountAPI.METHOD_REDIR_TARGET_NEWS);
            }
        });
        initMenuItem("xlfloat_pay", "xlfloatball_hide_pay", new View.OnClickListener() {
            public void onClick(View v) {
                openPage(XlAccountAPI.METHOD_REDIR_TARGET_XPAY);
            }
        });
        initMenuItem("xlfloat_service", "xlfloatball_hide_service", new View.OnClickListener() {
            public void onClick(View v) {
                if (XlUtil.GetIntResourceByName(m_MainAC, "xlfloatball_aihelp") == 1 && XlAccountAPI.m_Inst != null)
                    XlAccountAPI.m_Inst.ShowAIHelp();
                else
                    openPage(XlAccountAPI.METHOD_REDIR_TARGET_CS);
            }
        });
        initMenuItem("xlfloat_fb", "xlfloatball_hide_fb", new View.OnClickListener() {
            public void onClick(View v) {
                openPage(XlAccountAPI.METHOD_REDIR_TARGET_FB);
            }
        });
        initMenuItem("xlfloat_lobi", "xlfloatball_hide_lobi", new View.OnClickListener() {
            public void onClick(View v) {
                openPage(XlAccountAPI.METHOD_REDIR_TARGET_LOBI);
            }
        });
        initMenuItem("xlfloat_twitter", "xlfloatball_hide_twitter", new View.OnClickListener() {
            public void onClick(View v) {
                String kTwitterUrl = XlUtil.GetStringResourceByName(m_MainAC, "xlfloatball_twitter");
                if (kTwitterUrl.isEmpty())
                    openPage(XlAccountAPI.METHOD_REDIR_TARGET_TWITTER);
                else
                    XlAccountAPI.OpenBrowser(kTwitterUrl);
            }
        });
        initMenuItem("xlfloat_reward", "xlfloatball_hide_reward", new View.OnClickListener() {
            public void onClick(View v) {
                openPage(XlAccountAPI.METHOD_REDIR_TARGET_PRIZE);
            }
        });
        initMenuItem("xlfloat_hide", null, new View.OnClickListener() {
            public void onClick(View v) {
                hideFloatBall();
            }
        });
    }

    /**
     * Every entry closes the menu after its action.
     */
    void initMenuItem(String kId, String kHideSetting, final View.OnClickListener listener) {
        int nResId = XlUtil.GetResourceIdByName(m_MainAC, "id", kId);
        Button btn = m_BallLayout.findViewById(nResId);
        if (kHideSetting != null && XlUtil.GetIntResourceByName(m_MainAC, kHideSetting) == 1) {
            btn.setVisibility(View.GONE);
            return;
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Menu.setVisibility(View.GONE);
                listener.onClick(v);
            }
        });
        XlUtil.setBtnTouchEffect(btn);
    }

    /**
     * Opens the SDK page of a redir target in the floating web view.
     */
    void openPage(String kTarget) {
        String kUrl = XlAccountAPI.getMobileRedirUrl(kTarget);
        Log.i(TAG, "openPage " + kTarget);
        if (XlAccountAPI.m_bIsFragment) {
            XlFloatWebViewFragment.instanceView(m_MainAC, kUrl, kTarget);
        } else {
            Intent intent = new Intent(m_MainAC.getApplicationContext(), XlFloatWebViewActivity.class);
            intent.putExtra("weburl", kUrl);
            intent.putExtra("target", kTarget);
            m_MainAC.startActivity(intent);
        }
    }

    /**
     * Puts the ball at (fX, fY), kept inside the overlay.
     */
    void moveBall(float fX, float fY) {
        float fMaxX = Math.max(0, m_BallLayout.getWidth() - m_Ball.getWidth());
        float fMaxY = Math.max(0, m_BallLayout.getHeight() - m_Ball.getHeight());
        m_Ball.setX(Math.min(Math.max(fX, 0), fMaxX));
        m_Ball.setY(Math.min(Math.max(fY, 0), fMaxY));
    }

    /**
     * After a drag the ball goes to the nearer side edge, except in xlfloatball_mode 1.
     */
    void dockBall() {
        if (m_nMode == 1)
            return;

        float fTargetX = 0;
        if (m_Ball.getX() + m_Ball.getWidth() / 2.f > m_BallLayout.getWidth() / 2.f)
            fTargetX = Math.max(0, m_BallLayout.getWidth() - m_Ball.getWidth());

        if (m_nAnim == 1)
            m_Ball.animate().x(fTargetX).setDuration(DOCK_ANIM_DURATION).start();
        else
            m_Ball.setX(fTargetX);
    }

    /**
     * The menu opens beside the ball, on the side facing the middle of the screen.
     */
    void toggleMenu() {
        if (m_Menu.getVisibility() == View.VISIBLE) {
            m_Menu.setVisibility(View.GONE);
            return;
        }

        m_Menu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int nMenuWidth = m_Menu.getMeasuredWidth();
        int nMenuHeight = m_Menu.getMeasuredHeight();

        float fX;
        if (m_Ball.getX() + m_Ball.getWidth() / 2.f <= m_BallLayout.getWidth() / 2.f)
            fX = m_Ball.getX() + m_Ball.getWidth();
        else
            fX = m_Ball.getX() - nMenuWidth;
        float fMaxY = Math.max(0, m_BallLayout.getHeight() - nMenuHeight);
        m_Menu.setX(Math.max(fX, 0));
        m_Menu.setY(Math.min(Math.max(m_Ball.getY(), 0), fMaxY));
        m_Menu.setVisibility(View.VISIBLE);
    }
}
