package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Play Games Services (v2) sign-in. The v2 SDK has no sign-out, and its answers are asynchronous,
 * so the sign-in state is kept in m_bIsSignedIn and IsSignedIn returns that cached flag. Init runs
 * only when the integer resource xlgoogle_pgs_enable is 1; SignIn and IsSignedIn may still be
 * called without it.
 */
public class PlayGamesServicesMgr {
    static final String TAG = "PlayGamesServicesMgr";
    private static PlayGamesServicesMgr m_Inst;
    private static Activity m_MainAC;
    private boolean m_bInit = false;
    private boolean m_bIsSignedIn = false;

    PlayGamesServicesMgr(Activity activity) {
        m_MainAC = activity;
    }

    /**
     * Only the first Activity is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static PlayGamesServicesMgr getInstance(Activity activity) {
        if(m_Inst == null) {
            m_Inst = new PlayGamesServicesMgr(activity);
        }

        return m_Inst;
    }

    /**
     * Initialises the SDK, then asks whether the player is already signed in (the SDK tries an
     * automatic sign-in at start).
     */
    public void Init() {
        Log.i(TAG, "Init");
        if(m_MainAC == null) {
            Log.i(TAG, "Activity is null");
            return;
        }

        PlayGamesSdk.initialize(m_MainAC);
        m_bInit = true;

        PlayGames.getGamesSignInClient(m_MainAC).isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                m_bIsSignedIn = isAuthenticated(task);
                Log.i(TAG, "isAuthenticated: " + m_bIsSignedIn);
            }
        });
    }

    /**
     * Asks the player to sign in. The outcome only updates the flag that IsSignedIn returns.
     */
    public void SignIn() {
        if(!m_bInit) {
            Log.i(TAG, "Call Init first");
            return;
        }

        PlayGames.getGamesSignInClient(m_MainAC).signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                m_bIsSignedIn = isAuthenticated(task);
                Log.i(TAG, "signIn: " + m_bIsSignedIn);
            }
        });
    }

    public boolean IsSignedIn() {
        return m_bIsSignedIn;
    }

    /**
     * A failed task counts as not signed in.
     */
    private static boolean isAuthenticated(Task<AuthenticationResult> task) {
        if(!task.isSuccessful()) {
            Log.i(TAG, "Play Games task failed: " + task.getException());
            return false;
        }
        return task.getResult().isAuthenticated();
    }
}
