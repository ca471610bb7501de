// Stand-in for androidx.appcompat's AppCompatActivity: a FragmentActivity (a platform Activity underneath).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
