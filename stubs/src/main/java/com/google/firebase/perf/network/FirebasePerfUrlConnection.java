// Stand-in for Firebase Performance's FirebasePerfUrlConnection: measures nothing and hands back the
// same connection.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
	private FirebasePerfUrlConnection() {}

	public static Object instrument(Object connection) {
		return connection;
	}
}
