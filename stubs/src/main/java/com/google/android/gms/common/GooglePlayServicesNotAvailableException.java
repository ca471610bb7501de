// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (only caught by the code).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
