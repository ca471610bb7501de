// Stand-in for Play Games Services v2's PlayGamesSdk (com.google.android.gms.games): initialize does
// nothing, as there is no Play Games here.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
	private PlayGamesSdk() {}

	public static void initialize(Context context) {
	}
}
