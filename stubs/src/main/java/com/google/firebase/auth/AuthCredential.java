// Stand-in for Firebase's AuthCredential: a token of a sign-in method; it keeps no secret.
package com.google.firebase.auth;

public class AuthCredential {
	AuthCredential() {}
}
