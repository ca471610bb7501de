// Stand-in for Firebase Remote Config: a fetch fails (no server), so no values are ever activated;
// reads give the empty defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

public class FirebaseRemoteConfig {
	private static FirebaseRemoteConfig s_Inst;

	private FirebaseRemoteConfig() {}

	// Never throws, also before FirebaseApp.initializeApp.
	public static synchronized FirebaseRemoteConfig getInstance() {
		if (s_Inst == null) s_Inst = new FirebaseRemoteConfig();
		return s_Inst;
	}

	public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
		return Tasks.forException(new IOException("Remote Config is not available (stand-in)"));
	}

	// Nothing was fetched, so nothing becomes active.
	public Task<Boolean> activate() {
		return Tasks.forResult(Boolean.FALSE);
	}

	public Set<String> getKeysByPrefix(String prefix) {
		return Collections.emptySet();
	}

	public boolean getBoolean(String key) {
		return false;
	}

	public String getString(String key) {
		return "";
	}
}
