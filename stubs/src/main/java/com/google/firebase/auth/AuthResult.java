// Stand-in for Firebase's AuthResult (the result type of auth Tasks; never produced by the stand-ins).
package com.google.firebase.auth;

public interface AuthResult {
}
