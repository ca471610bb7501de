// Stand-in for AIHelp's OnAIHelpSessionOpenCallback: called when the support session opens.
package net.aihelp.ui.listener;

public interface OnAIHelpSessionOpenCallback {
	void onAIHelpSessionOpened();
}
