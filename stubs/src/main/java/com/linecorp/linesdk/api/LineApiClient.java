// Stand-in for the LINE SDK's LineApiClient (com.linecorp.linesdk.api): only logout, which LineSDK calls.
package com.linecorp.linesdk.api;

public interface LineApiClient {
	void logout();
}
