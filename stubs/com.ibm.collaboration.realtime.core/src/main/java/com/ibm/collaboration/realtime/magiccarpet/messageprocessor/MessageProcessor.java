/*
 * Stand-in for the chat client's (the host's) event processor: a chat window event with eventType
 * "appendText" appends its "text" to the input of the window of its "conversationID"; with
 * "hasRichText" true, the text is HTML.
 */
package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public final class MessageProcessor {

	private static final MessageProcessor fgInstance = new MessageProcessor();

	public static MessageProcessor getInstance() {
		return fgInstance;
	}

	public void postMessageEvent(MessageEvent event) {
		ImChatWindowHandler window = ImChatPlugin.getChatWindow((String) event.getProperty("conversationID")); //$NON-NLS-1$
		if (window != null && MessageEventConstants.ImChatWindowEventResponse.equals(event.getType())
				&& "appendText".equals(event.getProperty("eventType"))) { //$NON-NLS-1$ //$NON-NLS-2$
			window.appendText((String) event.getProperty("text"), Boolean.TRUE.equals(event.getProperty("hasRichText"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private MessageProcessor() {
	}
}
