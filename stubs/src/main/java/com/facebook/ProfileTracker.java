// Stand-in for the Facebook SDK's ProfileTracker: there is no profile, so the callback is never called.
package com.facebook;

public abstract class ProfileTracker {
	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
	}
}
