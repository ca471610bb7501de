// Stand-in for Play Games Services v2's PlayGames (com.google.android.gms.games): its sign-in client
// says the player is not signed in, and a sign-in ends as cancelled (a result that is not
// authenticated).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames {
	private PlayGames() {}

	public static GamesSignInClient getGamesSignInClient(Activity activity) {
		return new GamesSignInClient() {
			@Override
			public Task<AuthenticationResult> isAuthenticated() {
				return Tasks.forResult(new AuthenticationResult(false));
			}

			@Override
			public Task<AuthenticationResult> signIn() {
				return Tasks.forResult(new AuthenticationResult(false));
			}
		};
	}
}
