// Stand-in for Google Play services' GoogleSignInAccount. The stand-in sign-in never signs anyone in,
// so nothing makes one.
package com.google.android.gms.auth.api.signin;

public abstract class GoogleSignInAccount {
	public abstract String getDisplayName();

	public abstract String getEmail();

	public abstract String getId();

	public abstract String getIdToken();
}
