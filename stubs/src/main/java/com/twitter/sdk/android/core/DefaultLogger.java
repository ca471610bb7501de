// Stand-in for Twitter Kit's DefaultLogger (com.twitter.sdk.android.core): a Logger with a log level.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {
	public DefaultLogger(int logLevel) {
	}
}
