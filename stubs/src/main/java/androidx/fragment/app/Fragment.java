// Stand-in for androidx.fragment's Fragment: a platform android.app.Fragment, so the platform's
// FragmentManager hosts it and drives its lifecycle (onAttach, onCreateView, onViewCreated,
// onStart ... onDestroy, onActivityResult, getView).
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
