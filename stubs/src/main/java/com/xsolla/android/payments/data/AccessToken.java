// Stand-in for Xsolla's AccessToken (com.xsolla.android.payments.data): the pay station's token.
package com.xsolla.android.payments.data;

public class AccessToken {
	public AccessToken(String token) {
	}
}
