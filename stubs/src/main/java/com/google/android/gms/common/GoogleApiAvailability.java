// Stand-in for Google Play services' GoogleApiAvailability: reports Play services as present, so the
// code goes on to the Play stand-ins (billing, ads, sign-in), which answer unpaid / failed / cancelled.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability m_Inst = new GoogleApiAvailability();

	private GoogleApiAvailability() {}

	public static GoogleApiAvailability getInstance() {
		return m_Inst;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
