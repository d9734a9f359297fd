/*
 * Stand-in for the chat client's (the host's) message bus: a conversation has opened.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.messages.Message;

public class ImTextConnectionOpenSuccessMessage extends Message {

	private final String fConversationId;

	public ImTextConnectionOpenSuccessMessage(String conversationId) {
		fConversationId = conversationId;
	}

	public String getConversationId() {
		return fConversationId;
	}
}
