// Stand-in for Google Play services' SignInCredential. The stand-in One Tap never returns one.
package com.google.android.gms.auth.api.identity;

public abstract class SignInCredential {
	public abstract String getGoogleIdToken();

	public abstract String getId();

	public abstract String getPassword();
}
