/*
 * Stand-in for the chat client's (the host's) chat window API: what a chat input knows of its
 * window.
 */
package com.ibm.collaboration.realtime.chatwindow;

public interface ChatWindowHandler {

	String getConversationId();

	/**
	 * True when the chat has more than one partner.
	 */
	boolean isMultiChat();
}
