/*
 * Stand-in for the chat client's (the host's) people service: opens chats.
 */
package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;

public class PeopleService {

	private int fConversations = 0;

	/**
	 * Opens the chat window of a new conversation with the person.
	 */
	public void createConversation(Person person) {
		new ImChatWindowHandler("conversation" + ++fConversations, new Person[] {person}); //$NON-NLS-1$
	}
}
