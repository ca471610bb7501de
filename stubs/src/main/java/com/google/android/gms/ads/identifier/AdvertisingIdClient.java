// Stand-in for Google Play services' AdvertisingIdClient: no advertising ID can be had here, so the
// lookup fails with an IOException, as the real one does when it cannot reach the service. No Info is made.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
	public static abstract class Info {
		public abstract String getId();
	}

	private AdvertisingIdClient() {}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new IOException("Advertising ID is not available.");
	}
}
