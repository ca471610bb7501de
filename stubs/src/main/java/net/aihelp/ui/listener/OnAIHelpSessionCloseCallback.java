// Stand-in for AIHelp's OnAIHelpSessionCloseCallback: called when the support session closes.
package net.aihelp.ui.listener;

public interface OnAIHelpSessionCloseCallback {
	void onAIHelpSessionClosed();
}
