/*
 * Stand-in for the chat client's (the host's) chat plug-in: finds the open chat windows.
 */
package com.ibm.collaboration.realtime.chatwindow;

import java.util.HashMap;
import java.util.Map;

public final class ImChatPlugin {

	static final Map<String, ImChatWindowHandler> fgWindows = new HashMap<>();

	/**
	 * The open window of the conversation, or null.
	 */
	public static ImChatWindowHandler getChatWindow(String conversationId) {
		return fgWindows.get(conversationId);
	}

	private ImChatPlugin() {
	}
}
