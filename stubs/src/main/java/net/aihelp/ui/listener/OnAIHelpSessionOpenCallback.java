// Stand-in for AIHelp's OnAIHelpSessionOpenCallback: called when the support session opens (never, here).
package net.aihelp.ui.listener;

public interface OnAIHelpSessionOpenCallback {
	void onAIHelpSessionOpened();
}
