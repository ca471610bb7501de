// Stand-in for AppsFlyer's AppsFlyerProperties: holds the e-mail hashing choice.
package com.appsflyer;

public class AppsFlyerProperties {
	public enum EmailsCryptType {
		SHA256
	}

	private AppsFlyerProperties() {
	}
}
