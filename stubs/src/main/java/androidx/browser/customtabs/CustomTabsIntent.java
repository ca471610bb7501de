// Stand-in for androidx.browser's CustomTabsIntent: a plain ACTION_VIEW Intent that the caller
// addresses and starts; the browser opens the page in its own way.
package androidx.browser.customtabs;

import android.content.Intent;

public final class CustomTabsIntent {
	public final Intent intent;

	CustomTabsIntent(Intent intent) {
		this.intent = intent;
	}

	public static final class Builder {
		public Builder() {}

		public CustomTabsIntent build() {
			return new CustomTabsIntent(new Intent(Intent.ACTION_VIEW));
		}
	}
}
