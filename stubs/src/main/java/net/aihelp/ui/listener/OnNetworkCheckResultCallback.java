// Stand-in for AIHelp's OnNetworkCheckResultCallback: the result of a network check (never, here).
package net.aihelp.ui.listener;

public interface OnNetworkCheckResultCallback {
	void onNetworkCheckResult(String result);
}
