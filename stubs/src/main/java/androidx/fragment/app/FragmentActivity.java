// Stand-in for androidx.fragment's FragmentActivity: a platform Activity whose support
// FragmentManager is a view of the platform one.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
