// Stand-in for Twitter Kit's Media (com.twitter.sdk.android.core.models): an uploaded media's id.
package com.twitter.sdk.android.core.models;

public class Media {
	public String mediaIdString;
}
