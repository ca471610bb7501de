// Stand-in for androidx.fragment's FragmentManager: forwards to the activity's platform
// android.app.FragmentManager and sees only androidx fragments.
package androidx.fragment.app;

public class FragmentManager {

    final android.app.FragmentManager m_Platform;

    FragmentManager(android.app.FragmentManager platform) {
        m_Platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(m_Platform.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment f = m_Platform.findFragmentByTag(tag);
        return (f instanceof Fragment) ? (Fragment) f : null;
    }
}
