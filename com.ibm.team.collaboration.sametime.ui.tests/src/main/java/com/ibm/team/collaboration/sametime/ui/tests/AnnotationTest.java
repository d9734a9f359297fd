/*
 * Opens one chat window with a single partner once the broker is running. Each test then types
 * into the chat's input through Support's key events on the UI thread. It checks the annotations
 * that the input's AnnotationManager holds, the tooltip under the mouse, the popup menu and the
 * sent transcript. The input is emptied before every test so that annotation offsets count from
 * zero, and the window is disposed after all tests. The click test subscribes to the
 * open-hyperlink topic to receive the request that the menu action publishes.
 */
package com.ibm.team.collaboration.sametime.ui.tests;

import static com.ibm.team.collaboration.sametime.ui.tests.Support.mouse;
import static com.ibm.team.collaboration.sametime.ui.tests.Support.type;
import static com.ibm.team.collaboration.sametime.ui.tests.Support.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.annotate.AnnotatedRange;
import com.ibm.collaboration.realtime.annotate.AnnotationItem;
import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;
import com.ibm.team.collaboration.sametime.connection.SametimeConnection;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.html.HTMLAnchorElement;

/**
 * Work item and stack trace links in a chat input, their tooltips, their menu, and sending them.
 */
class AnnotationTest {

	private static ImChatWindowHandler fgWindow;
	private static StyledTextChatArea fgInput;

	@BeforeAll
	static void openChat() throws Exception {
		Support.startBroker();
		// Asks for the plug-in's connection once the broker is up, before the chat window exists.
		SametimeUIPlugin.getInstance().getConnection();
		fgWindow = Support.openChat("annotations", Support.contact("ada@example.com"));
		fgInput = fgWindow.getInput();
	}

	@AfterAll
	static void closeChat() {
		ui(() -> {
			fgWindow.getShell().dispose();
			return null;
		});
	}

	@BeforeEach
	void clearInput() {
		ui(() -> {
			fgInput.setText("");
			return null;
		});
	}

	/**
	 * Asks the manager bound to the input each time, so the list reflects whatever has been typed
	 * so far.
	 */
	private static List<AnnotationItem> annotations() {
		return AnnotationManager.getAnnotationManager(fgInput).getAnnotations();
	}

	/**
	 * Moves the mouse one pixel inside the character at the offset and returns the tooltip the
	 * input then shows. The result is null where no annotation lies under the mouse.
	 */
	private static String toolTipAt(int offset) {
		mouse(fgInput, SWT.MouseMove, offset);
		return fgInput.getToolTipText();
	}

	@Test
	void workItemLinkIsSentAsAnchor() {
		ui(() -> {
			type(fgInput, "see TASK 42 now");
			AnnotationItem item = annotations().get(0);
			assertEquals(1, annotations().size());
			assertEquals("TASK 42", item.getAnnotatedText());
			// The link starts at offset 4 because "see " takes offsets 0 to 3.
			assertEquals(4, item.getStyle().start);
			assertEquals("<a href=\"jazz:workitem/42\" title=\"TASK 42\" class=\"link\">TASK 42</a>", ((AnnotatedRange) item.getStyle()).replacementText);
			// Offset 5 lies inside TASK 42 (offsets 4 to 10), so it gets the tooltip. Offset 1
			// lies inside "see", so it gets none.
			assertEquals(MessageFormat.format(SametimeMessages.AbstractAnnotationProvider_1, "TASK 42"), toolTipAt(5));
			assertNull(toolTipAt(1));

			// A carriage return sends the message. The input empties, and the anchor replacement
			// goes into the transcript instead of the plain text.
			type(fgInput, "\r");
			assertEquals("", fgInput.getText());
			Document transcript = fgWindow.getTranscript().getDocument();
			// The third span of the transcript holds the text that was sent.
			assertEquals("see TASK 42 now", transcript.getElementsByTagName("span").item(2).getTextContent());
			HTMLAnchorElement anchor = (HTMLAnchorElement) transcript.getElementsByTagName("a").item(0);
			assertEquals(List.of("jazz:workitem/42", "TASK 42", "link"), List.of(anchor.getHref(), anchor.getTitle(), anchor.getClassName()));
			return null;
		});
	}

	@Test
	void stackTraceElementIsLinkedOnFileAndLine() {
		ui(() -> {
			type(fgInput, "at com.acme.Foo.bar(Foo.java:12) ");
			AnnotationItem item = annotations().get(0);
			assertEquals(1, annotations().size());
			// "at com.acme.Foo.bar(" is 20 characters long, so only the file and line inside the
			// parentheses are linked, 11 characters starting at offset 20.
			assertEquals(20, item.getStyle().start);
			assertEquals("Foo.java:12".length(), item.getStyle().length);
			String label = MessageFormat.format(SametimeMessages.StacktraceAnnotationProvider_0, "Foo.java", "12");
			assertEquals("<a href=\"jazz:stacktrace/com.acme.Foo.bar(Foo.java:12)\" title=\"" + label + "\" class=\"link\">Foo.java:12</a>",
					((AnnotatedRange) item.getStyle()).replacementText);
			// Offset 22 falls inside Foo.java:12. The tooltip wraps the formatted file-and-line
			// label.
			assertEquals(MessageFormat.format(SametimeMessages.AbstractAnnotationProvider_1, label), toolTipAt(22));
			return null;
		});
	}

	@Test
	void otherTextStaysPlain() {
		ui(() -> {
			// Near misses of both patterns, such as a number with a letter in it, a very long
			// number and a source file that is not .java, must yield no annotation at all.
			type(fgInput, "task 4x bug 42 task 99999999999 Foo.bar(Foo.c:1) ");
			assertEquals(List.of(), annotations());
			return null;
		});
	}

	@Test
	void clickOpensMenuWhoseActionAsksTheTeamClient() throws Exception {
		// Subscribes before the click so that the request the action publishes is already being
		// collected.
		BlockingQueue<String> requests = Support.listen(SametimeConnection.TOPIC_OPEN_HYPERLINK);
		ui(() -> {
			type(fgInput, "story 7 ");
			// A mouse-up at offset 2, inside "story 7", opens the annotation's menu. Its first
			// item is the open action, followed by a separator.
			mouse(fgInput, SWT.MouseUp, 2);
			Menu menu = fgInput.getMenu();
			assertEquals(SametimeMessages.WorkitemActivationListener_0, menu.getItem(0).getText());
			assertEquals(SWT.SEPARATOR, menu.getItem(1).getStyle() & SWT.SEPARATOR);
			// Selecting the first item runs its action, and the menu is hidden again afterwards.
			menu.getItem(0).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			menu.setVisible(false);
			return null;
		});
		// The request is read off the UI thread, waiting up to five seconds. Its last two lines
		// are the conversation id and the link.
		String request = requests.poll(5, TimeUnit.SECONDS);
		assertTrue(request.endsWith("\nannotations\njazz:workitem/7"), request);
	}
}
