// Stand-in for Google Play services' BeginSignInResult. The stand-in beginSignIn always fails, so nothing
// makes one.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public abstract class BeginSignInResult {
	public abstract PendingIntent getPendingIntent();
}
