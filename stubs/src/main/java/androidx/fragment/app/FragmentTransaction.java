// Stand-in for androidx.fragment's FragmentTransaction: forwards to a platform
// android.app.FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {

    final android.app.FragmentTransaction m_Platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        m_Platform = platform;
    }

    /**
     * This stub hands the fragment to the platform android.app.FragmentTransaction, whereas in
     * androidx the library's own FragmentManager hosts it.
     */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        m_Platform.replace(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        m_Platform.remove(fragment);
        return this;
    }

    public int commitAllowingStateLoss() {
        return m_Platform.commitAllowingStateLoss();
    }
}
