// Stand-in for AIHelp's OnAIHelpInitializedCallback: the result of AIHelp's initialisation.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
	void onAIHelpInitialized(boolean isSuccess, String message);
}
