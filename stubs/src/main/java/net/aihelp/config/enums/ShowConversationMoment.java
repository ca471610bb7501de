// Stand-in for AIHelp's ShowConversationMoment.
package net.aihelp.config.enums;

public enum ShowConversationMoment {
	ALWAYS
}
