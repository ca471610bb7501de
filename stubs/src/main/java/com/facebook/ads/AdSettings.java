// Stand-in for Facebook Audience Network's AdSettings: settings are accepted and kept nowhere.
package com.facebook.ads;

public class AdSettings {
	private AdSettings() {
	}

	public static void setVideoAutoplay(boolean autoplay) {
	}

	public static void setVideoAutoplayOnMobile(boolean autoplayOnMobile) {
	}
}
