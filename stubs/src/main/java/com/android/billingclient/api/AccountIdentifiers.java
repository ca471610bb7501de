// Stand-in for Google Play Billing's AccountIdentifiers: the obfuscated ids a purchase flow was given.
package com.android.billingclient.api;

public final class AccountIdentifiers {
	private final String m_kObfuscatedProfileId;

	AccountIdentifiers(String obfuscatedProfileId) {
		m_kObfuscatedProfileId = obfuscatedProfileId;
	}

	public String getObfuscatedProfileId() {
		return m_kObfuscatedProfileId;
	}
}
