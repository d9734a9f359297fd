/*
 * Stand-in for the chat client's (the host's) chat input.
 */
package com.ibm.collaboration.realtime.chatwindow.ui;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public class StyledTextChatArea extends StyledText {

	private final ChatWindowHandler fHandler;

	public StyledTextChatArea(Composite parent, int style, ChatWindowHandler handler) {
		super(parent, style);
		fHandler = handler;
	}

	public ChatWindowHandler getChatWindowHandler() {
		return fHandler;
	}
}
