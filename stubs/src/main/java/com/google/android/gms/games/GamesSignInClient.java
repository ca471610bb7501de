// Stand-in for Play Games Services v2's GamesSignInClient (com.google.android.gms.games): the client
// that reports and requests the player's Play Games sign-in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {
	Task<AuthenticationResult> isAuthenticated();

	Task<AuthenticationResult> signIn();
}
