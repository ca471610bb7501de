// Stand-in for Twitter Kit's Logger (com.twitter.sdk.android.core): the type TwitterConfig.Builder takes.
package com.twitter.sdk.android.core;

public interface Logger {
}
