/*
 * Exercises the plug-in's broker connection in method-name order, which the a_ to d_ prefixes fix
 * because the run orders methods by name. The steps are: broker down, presence of a team client,
 * the client's answers shown as dialogs, then losing the broker and stopping the bundle. Each test
 * starts or stops Support's shared broker process and asks the plug-in for its connection. Dialogs
 * are answered by futures from Support.answer that are started before the action that opens them.
 */
package com.ibm.team.collaboration.sametime.ui.tests;

import static com.ibm.team.collaboration.sametime.ui.tests.Support.answer;
import static com.ibm.team.collaboration.sametime.ui.tests.Support.close;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;
import com.ibm.team.collaboration.sametime.connection.SametimeConnection;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import team.client.TeamClient;

/**
 * The connection to the broker, the team client's presence, its answers, and stopping the
 * plug-in.
 */
class ConnectionTest {

	/**
	 * Title of the dialogs that show the team client's answers.
	 */
	private static final String TITLE = SametimeMessages.DefaultBrowserEventListener_2;

	private static SametimeUIPlugin plugin() {
		return SametimeUIPlugin.getInstance();
	}

	@Test
	void a_unreachableBrokerIsLoggedAndLeavesTheConnectionUnconnected() throws Exception {
		Support.stopBroker();
		List<LogRecord> records = new ArrayList<>();
		// Collects what the plug-in's logger publishes while the broker is down. Exactly one
		// record, carrying an exception, is expected.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// The handler is removed again in finally, so it collects nothing from later tests.
		Logger.getLogger(SametimeUIPlugin.PLUGIN_ID).addHandler(handler);
		try {
			SametimeConnection connection = plugin().getConnection();
			assertFalse(connection.isConnected());
			assertFalse(plugin().isJazzRunning());
			assertEquals(1, records.size());
			assertNotNull(records.get(0).getThrown());
		} finally {
			Logger.getLogger(SametimeUIPlugin.PLUGIN_ID).removeHandler(handler);
		}
	}

	@Test
	void b_presenceFollowsTheTeamClient() throws Exception {
		Support.startBroker();
		assertTrue(plugin().getConnection().isConnected());
		// Allows up to three seconds for presence to clear after connecting, two seconds for the
		// new team client to be seen, and three seconds after it stops.
		Support.waitFor(() -> !plugin().isJazzRunning(), 3000);
		TeamClient teamClient = new TeamClient(Support.PORT);
		Support.waitFor(() -> plugin().isJazzRunning(), 2000);
		teamClient.stop();
		Support.waitFor(() -> !plugin().isJazzRunning(), 3000);
	}

	@Test
	void c_answersOfTheTeamClientShowDialogs() throws Exception {
		Support.startBroker();
		SametimeConnection connection = plugin().getConnection();
		TeamClient teamClient = new TeamClient(Support.PORT);
		try {
			// Started before the request so that it is already polling when the dialog opens. It
			// presses OK and yields the dialog's icon, texts and button label.
			var info = answer(TITLE, IDialogConstants.OK_LABEL);
			connection.openHyperlink("jazz:workitem/1", "c1");
			assertEquals(List.of("icon" + SWT.ICON_INFORMATION, MessageFormat.format(SametimeMessages.SametimeUIPlugin_0, "Opened jazz:workitem/1"),
					IDialogConstants.OK_LABEL), info.get());

			var error = answer(TITLE, IDialogConstants.OK_LABEL);
			// A string that is not a URI comes back as an error whose text starts with the team
			// client's message.
			connection.openHyperlink("not a uri", "c1");
			assertEquals("icon" + SWT.ICON_ERROR, error.get().get(0));
			assertTrue(error.get().get(1).startsWith("The team client answered: Illegal character"), error.get().toString());

			// For the https link the dialog wraps the answer in a question. Yes leads to a window
			// titled by DefaultBrowserEventListener_0 whose only text is the URL.
			var question = answer(TITLE, IDialogConstants.YES_LABEL);
			connection.openHyperlink("https://localhost/ccm/resource/workitem/5", "c1");
			assertEquals(MessageFormat.format(SametimeMessages.SametimeUIPlugin_2,
					MessageFormat.format(SametimeMessages.SametimeUIPlugin_0, "Opened https://localhost/ccm/resource/workitem/5")), question.get().get(0));
			assertEquals(List.of("https://localhost/ccm/resource/workitem/5"), close(SametimeMessages.DefaultBrowserEventListener_0));
		} finally {
			teamClient.stop();
		}

		// nothing shows for another connection's answer or for OK; an empty message gives the fixed text
		var warning = answer(TITLE, IDialogConstants.OK_LABEL);
		String id = connection.getConnectionId();
		// Payload lines are: connection id, conversation id, IStatus severity, link, message. The
		// last payload ends right after the link, so its message is empty.
		Support.publish(SametimeConnection.TOPIC_HYPERLINK_OPENED, "other\nc1\n" + IStatus.ERROR + "\njazz:workitem/4\nnot for us");
		Support.publish(SametimeConnection.TOPIC_HYPERLINK_OPENED, id + "\nc1\n" + IStatus.OK + "\njazz:workitem/2\nignored");
		Support.publish(SametimeConnection.TOPIC_HYPERLINK_OPENED, id + "\nc1\n" + IStatus.WARNING + "\njazz:workitem/3\n");
		assertEquals(List.of("icon" + SWT.ICON_WARNING, SametimeMessages.SametimeUIPlugin_1, IDialogConstants.OK_LABEL), warning.get());
		// No dialog with the title may remain after the warning was answered.
		assertNull(Support.ui(() -> Support.findShell(TITLE)));
	}

	@Test
	void d_lostBrokerEndsPresenceAndStopDisconnects() throws Exception {
		// Stopping first forces a fresh broker, because startBroker does nothing while a broker
		// process is alive.
		Support.stopBroker();
		Support.startBroker();
		SametimeConnection connection = plugin().getConnection();
		assertTrue(connection.isConnected());
		assertTrue(plugin().isJazzRunning());
		// Losing the broker must clear presence within one second.
		Support.stopBroker();
		Support.waitFor(() -> !plugin().isJazzRunning(), 1000);

		Support.startBroker();
		connection = plugin().getConnection();
		Bundle bundle = Platform.getBundle(SametimeUIPlugin.PLUGIN_ID);
		// Stopping the bundle must disconnect and clear the plug-in singleton. The bundle is
		// started again in finally so that later test classes find the plug-in.
		bundle.stop();
		try {
			assertFalse(connection.isConnected());
			assertNull(SametimeUIPlugin.getInstance());
		} finally {
			bundle.start();
		}
	}
}
