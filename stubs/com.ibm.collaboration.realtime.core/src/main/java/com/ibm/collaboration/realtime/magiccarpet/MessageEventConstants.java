/*
 * Stand-in for the chat client's (the host's) event types.
 */
package com.ibm.collaboration.realtime.magiccarpet;

public interface MessageEventConstants {

	/**
	 * Asks a chat window to act on its input; the property "eventType" says how.
	 */
	String ImChatWindowEventResponse = "ImChatWindowEventResponse"; //$NON-NLS-1$
}
