/*
 * Stand-in for the chat client's (the host's) message bus: hands each message to the method for its
 * kind.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.messages.im.ImTextConnectionOpenSuccessMessage;

public abstract class DefaultMessageHandler {

	void handle(Message message) {
		if (message instanceof ImTextConnectionOpenSuccessMessage) {
			handleMessage((ImTextConnectionOpenSuccessMessage) message);
		} else {
			handleDefaultMessage(message);
		}
	}

	public void handleMessage(ImTextConnectionOpenSuccessMessage message) {
		handleDefaultMessage(message);
	}

	public abstract void handleDefaultMessage(Message message);
}
