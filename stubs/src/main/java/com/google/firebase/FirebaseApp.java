// Stand-in for Firebase's FirebaseApp: initialising does nothing; no project is configured.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp s_Inst;

	private FirebaseApp() {}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (s_Inst == null) s_Inst = new FirebaseApp();
		return s_Inst;
	}
}
