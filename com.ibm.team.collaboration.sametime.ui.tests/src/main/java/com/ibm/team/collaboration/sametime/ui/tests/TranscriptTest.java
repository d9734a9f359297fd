/*
 * Checks what happens when a user clicks links in a chat transcript or uses the transcript's
 * context-menu work item comment action. The outcome is either a request published on the
 * open-hyperlink topic, a browser window, or an error dialog. Before each test, a broker is
 * started, a queue listening on that topic is created, and a chat window is opened. After each
 * test, the web UI preference and the repositories property are reset and the window is disposed.
 * Widget work runs inside ui(...) lambdas, which return a value or null.
 */
package com.ibm.team.collaboration.sametime.ui.tests;

import static com.ibm.team.collaboration.sametime.ui.tests.Support.answer;
import static com.ibm.team.collaboration.sametime.ui.tests.Support.close;
import static com.ibm.team.collaboration.sametime.ui.tests.Support.type;
import static com.ibm.team.collaboration.sametime.ui.tests.Support.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;
import com.ibm.team.collaboration.internal.ui.preference.SametimePreferenceConstants;
import com.ibm.team.collaboration.repository.TeamRepositoryService;
import com.ibm.team.collaboration.sametime.connection.SametimeConnection;

import java.net.URI;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import team.client.TeamClient;

/**
 * Clicks on links in the transcript, and the work item comment from its context menu.
 */
class TranscriptTest {

	/**
	 * Opened with a contact before each test and disposed after it.
	 */
	private ImChatWindowHandler fWindow;
	/**
	 * Holds the payloads published on the open-hyperlink topic: sender id, conversation id and
	 * URI, joined by newlines. Because the URI is last, split("\n")[2] and endsWith("\n...") both
	 * read it.
	 */
	private BlockingQueue<String> fRequests;

	@BeforeEach
	void openChat() throws Exception {
		Support.startBroker();
		SametimeUIPlugin.getInstance().getConnection();
		fRequests = Support.listen(SametimeConnection.TOPIC_OPEN_HYPERLINK);
		fWindow = Support.openChat("transcript", Support.contact("ada@example.com"));
	}

	@AfterEach
	void closeChat() {
		// Undoes what preferWebUIOpensTheBrowserWindow sets, so the next test takes the non-web
		// path.
		SametimeUIPlugin.getInstance().getPreferenceStore().setValue(SametimePreferenceConstants.PREFERENCE_PREFER_WEB_UI, false);
		System.clearProperty(TeamRepositoryService.PROPERTY_REPOSITORIES);
		ui(() -> {
			fWindow.getShell().dispose();
			return null;
		});
	}

	/**
	 * Sends the text and clicks the link of the last message.
	 */
	private void sendAndClick(String text) {
		ui(() -> {
			// The carriage return follows the text so the message is sent before the transcript is
			// read below.
			type(fWindow.getInput(), text + "\r");
			StyledText view = (StyledText) fWindow.getTranscript().getRealBrowser();
			// Clicks at the last occurrence of the text's final three characters, which finds the
			// newest message rather than an older one. For "task 42" this is " 42", so the click
			// lands on the space before the number.
			Support.mouse(view, SWT.MouseUp, view.getText().lastIndexOf(text.substring(text.length() - 3)));
			return null;
		});
	}

	@Test
	void linkGoesToTheRunningTeamClient() throws Exception {
		TeamClient teamClient = new TeamClient(Support.PORT);
		try {
			// Waits up to 2000 for the plugin to see the team client started above.
			Support.waitFor(() -> SametimeUIPlugin.getInstance().isJazzRunning(), 2000);
			// Set up before the click that shows the dialog; get() at the end waits until that
			// dialog has been answered with OK.
			var answer = answer(SametimeMessages.DefaultBrowserEventListener_2, IDialogConstants.OK_LABEL);
			sendAndClick("task 42");
			// Has the form createWorkItemURI gives when no repository is known. A poll that times
			// out gives null, and endsWith then throws, failing the test.
			assertTrue(fRequests.poll(5, TimeUnit.SECONDS).endsWith("\njazz:workitem/42"));
			answer.get();
		} finally {
			// Runs in finally so a failed assertion doesn't leave the team client running, which
			// would keep the later not-running test waiting.
			teamClient.stop();
		}
	}

	@Test
	void preferWebUIOpensTheBrowserWindow() throws Exception {
		System.setProperty(TeamRepositoryService.PROPERTY_REPOSITORIES, "https://localhost:9443/ccm/,https://other/");
		SametimeUIPlugin.getInstance().getPreferenceStore().setValue(SametimePreferenceConstants.PREFERENCE_PREFER_WEB_UI, true);
		sendAndClick("Epic 43");
		assertEquals(List.of("https://localhost:9443/ccm/resource/workitem/43"), close(SametimeMessages.DefaultBrowserEventListener_0));
		assertNull(ui(() -> Support.findShell("Epic 43")));
		// poll() without a timeout returns null at once when nothing was published.
		assertNull(fRequests.poll());
	}

	@Test
	void withoutTheTeamClientAnErrorNamesTheLink() throws Exception {
		// A team client from an earlier test may still be seen as running, so this waits up to
		// 3000 for it to go.
		Support.waitFor(() -> !SametimeUIPlugin.getInstance().isJazzRunning(), 3000);
		var error = answer(SametimeMessages.DefaultBrowserEventListener_2, IDialogConstants.OK_LABEL);
		sendAndClick("Defect 44");
		assertEquals(List.of("icon" + SWT.ICON_ERROR, MessageFormat.format(SametimeMessages.DefaultBrowserEventListener_1, "Defect 44"),
				IDialogConstants.OK_LABEL), error.get());
	}

	@Test
	void otherLinksGoToTheBrowserWindow() throws Exception {
		ui(() -> {
			// The anchor's title, "Example", is what the browser window is expected to be titled
			// by below.
			fWindow.getTranscript().appendMessage("Ada Lovelace", "ada@example.com", "<a href=\"https://example.com/x\" title=\"Example\">x</a>");
			StyledText view = (StyledText) fWindow.getTranscript().getRealBrowser();
			Support.mouse(view, SWT.MouseUp, view.getText().lastIndexOf('x'));
			return null;
		});
		assertEquals(List.of("https://example.com/x"), close("Example"));
		assertNull(fRequests.poll());
	}

	@Test
	void commentActionIsOfferedOnceMessagesExistAndSendsThemAllOrTheSelectedOnes() throws Exception {
		StyledText view = (StyledText) fWindow.getTranscript().getRealBrowser();
		Menu menu = ui(() -> {
			view.notifyListeners(SWT.MenuDetect, new Event());
			// With no messages yet, the menu is empty, so the comment action only appears once the
			// transcript holds text.
			assertEquals(0, view.getMenu().getItemCount());
			fWindow.getTranscript().appendMessage("Ada Lovelace", "ada@example.com", "a &lt;b&gt; <a href=\"jazz:workitem/1\" title=\"t\">Task 1</a>");
			fWindow.getTranscript().appendMessage("Someone", "someone@example.com", "c");
			view.notifyListeners(SWT.MenuDetect, new Event());
			return view.getMenu();
		});
		ui(() -> {
			assertEquals("Comment on a Work Item...", menu.getItem(0).getText());
			menu.getItem(0).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		// The third field of the payload is the comment URI.
		String uri = fRequests.poll(5, TimeUnit.SECONDS).split("\n")[2];
		String ada = "<a href=\"mailto:ada@example.com\">Ada Lovelace</a>";
		// The escaped &lt;b&gt; stays escaped, and the link's title attribute is dropped. Each
		// message ends with <br/>.
		String blocks = ada + ": a &lt;b&gt; <a href=\"jazz:workitem/1\">Task 1</a><br/>Someone: c<br/>";
		// The two participants may come in either order, so both orderings pass. The decoded
		// scheme-specific part, minus "comment/", is the formatted comment, and the URI is given
		// as the failure message.
		assertTrue(List.of(MessageFormat.format(SametimeMessages.CommentWorkItemBrowserEventListener_1, ada + ", Someone", blocks),
				MessageFormat.format(SametimeMessages.CommentWorkItemBrowserEventListener_1, "Someone, " + ada, blocks))
				.contains(URI.create(uri).getSchemeSpecificPart().substring("comment/".length())), uri);
		ui(() -> {
			// The selection runs from Someone's "c" to the end, so only that message is expected,
			// with Someone as the sole participant.
			view.setSelection(view.getText().lastIndexOf('c'), view.getCharCount());
			menu.getItem(0).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		uri = fRequests.poll(5, TimeUnit.SECONDS).split("\n")[2];
		assertEquals(MessageFormat.format(SametimeMessages.CommentWorkItemBrowserEventListener_1, "Someone", "Someone: c<br/>"),
				URI.create(uri).getSchemeSpecificPart().substring("comment/".length()));
	}
}
