/*
 * Stand-in for the chat client's (the host's) message bus: while registered, its handler gets every
 * message posted.
 */
package com.ibm.collaboration.realtime.messages;

import java.util.ArrayList;
import java.util.List;

public class MessageHandlerAdapter {

	private static final List<MessageHandlerAdapter> fgRegistered = new ArrayList<>();

	/**
	 * Hands the message to the registered adapters; one may deregister while it is called.
	 */
	public static void post(Message message) {
		for (MessageHandlerAdapter adapter : new ArrayList<>(fgRegistered)) {
			adapter.m_handler.handle(message);
		}
	}

	protected DefaultMessageHandler m_handler;

	public MessageHandlerAdapter(DefaultMessageHandler handler) {
		m_handler = handler;
	}

	public void registerEvents() {
		fgRegistered.add(this);
	}

	public void deRegisterEvents() {
		fgRegistered.remove(this);
	}
}
