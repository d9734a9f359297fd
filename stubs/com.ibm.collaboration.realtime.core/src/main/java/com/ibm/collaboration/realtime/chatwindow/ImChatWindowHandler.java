/*
 * Stand-in for the chat client's (the host's) chat window: the transcript above the input. Enter
 * sends the input, its annotations replaced by their HTML, as a message of the local user. Rich
 * text appended to the input shows its anchors as links. Drops on the input go to the registered
 * drop target listeners.
 */
package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.annotate.AnnotatedRange;
import com.ibm.collaboration.realtime.annotate.AnnotationItem;
import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;
import com.ibm.collaboration.realtime.messages.im.ImTextConnectionOpenSuccessMessage;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.dnd.ContributedDropTarget;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ImChatWindowHandler implements ChatWindowHandler {

	/**
	 * The local user, as the transcript names the author of what is sent.
	 */
	private static final String LOCAL_NAME = System.getProperty("user.name"); //$NON-NLS-1$
	private static final String LOCAL_ID = LOCAL_NAME + "@localhost"; //$NON-NLS-1$

	private final String fConversationId;
	private final Person[] fPartners;
	private final Shell fShell;
	private final Browser fTranscript;
	private final StyledTextChatArea fInput;

	/**
	 * Opens the window and tells the registered message adapters that the conversation is open.
	 */
	public ImChatWindowHandler(String conversationId, Person[] partners) {
		fConversationId = conversationId;
		fPartners = partners;
		fShell = new Shell(Display.getDefault());
		fShell.setText(Arrays.stream(partners).map(Person::getDisplayName).collect(Collectors.joining(", "))); //$NON-NLS-1$
		fShell.setLayout(new GridLayout());
		fTranscript = new Browser(fShell);
		fTranscript.getRealBrowser().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fInput = new StyledTextChatArea(fShell, SWT.BORDER | SWT.MULTI | SWT.WRAP, this);
		GridData inputData = new GridData(SWT.FILL, SWT.FILL, true, false);
		inputData.heightHint = 60;
		fInput.setLayoutData(inputData);
		new AnnotationManager(fInput);
		fInput.addVerifyKeyListener(e -> {
			if (e.character == SWT.CR) {
				e.doit = false;
				send();
			}
		});
		ContributedDropTarget.install(fInput);
		ImChatPlugin.fgWindows.put(conversationId, this);
		fShell.addDisposeListener(e -> ImChatPlugin.fgWindows.remove(conversationId));
		fShell.setSize(480, 400);
		fShell.open();
		MessageHandlerAdapter.post(new ImTextConnectionOpenSuccessMessage(conversationId));
	}

	public String getConversationId() {
		return fConversationId;
	}

	public boolean isMultiChat() {
		return fPartners.length > 1;
	}

	public Shell getShell() {
		return fShell;
	}

	public Browser getTranscript() {
		return fTranscript;
	}

	public StyledTextChatArea getInput() {
		return fInput;
	}

	/**
	 * Appends the text to the input. Rich text is HTML: each anchor becomes a link of the input,
	 * sent as the anchor, each break a line end, and the rest plain text, entities decoded.
	 */
	public void appendText(String text, boolean richText) {
		if (!richText) {
			fInput.append(text);
			return;
		}
		AnnotationManager manager = AnnotationManager.getAnnotationManager(fInput);
		manager.disableModify();
		Matcher tag = Browser.TAG.matcher(text);
		int end = 0;
		while (tag.find()) {
			fInput.append(Browser.unescape(text.substring(end, tag.start())));
			if (tag.group(1) == null) {
				fInput.append("\n"); //$NON-NLS-1$
			} else {
				manager.appendLink(Browser.unescape(tag.group(2)), tag.group());
			}
			end = tag.end();
		}
		fInput.append(Browser.unescape(text.substring(end)));
		manager.enableModify();
	}

	/**
	 * Sends the input, HTML-escaped and each annotation replaced by its HTML, and clears it.
	 */
	public void send() {
		String text = fInput.getText();
		StringBuilder html = new StringBuilder();
		int end = 0;
		for (AnnotationItem item : AnnotationManager.getAnnotationManager(fInput).getAnnotations()) {
			AnnotatedRange range = (AnnotatedRange) item.getStyle();
			html.append(Browser.escape(text.substring(end, range.start)));
			html.append(range.replacementText);
			end = range.start + range.length;
		}
		html.append(Browser.escape(text.substring(end)));
		if (!text.isBlank()) {
			fTranscript.appendMessage(LOCAL_NAME, LOCAL_ID, html.toString());
		}
		fInput.setText(""); //$NON-NLS-1$
	}
}
