// Stand-in for androidx.preference's PreferenceManager: the app's default SharedPreferences, the same
// file the platform's PreferenceManager uses.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
	private PreferenceManager() {}

	@SuppressWarnings("deprecation")
	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}
}
