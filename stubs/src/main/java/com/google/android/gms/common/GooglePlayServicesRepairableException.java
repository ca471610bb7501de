// Stand-in for Google Play services' GooglePlayServicesRepairableException (only caught by the code; not
// a subclass of GooglePlayServicesNotAvailableException).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
