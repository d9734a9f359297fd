/*
 * Simulates drag and drop by feeding a control's drop target the events SWT would send, built by
 * reflection. References dropped on a chat with one partner become annotations whose menu
 * publishes an open request on the broker. In a chat with two partners they become plain text, and
 * dropped text replaces the selection. Dropping on a contact in the contacts tree opens a chat
 * prefilled with the reference names. For the unavailable contacts in the last test it asks a
 * question instead, and Yes opens a mail window. Each test disposes the windows it opened.
 */
package com.ibm.team.collaboration.sametime.ui.tests;

import static com.ibm.team.collaboration.sametime.ui.tests.Support.answer;
import static com.ibm.team.collaboration.sametime.ui.tests.Support.close;
import static com.ibm.team.collaboration.sametime.ui.tests.Support.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.annotate.AnnotationItem;
import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;
import com.ibm.collaboration.realtime.host.ContactsView;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;
import com.ibm.team.collaboration.internal.ui.annotation.reference.ReferenceAnnotationProvider;
import com.ibm.team.collaboration.sametime.connection.SametimeConnection;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ui.URIReferenceTransfer;

import java.lang.reflect.Field;
import java.net.URI;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * References and text dropped on a chat input, and references dropped on a contact.
 */
class DropTest {

	/**
	 * One jazz: reference and one https reference. The first description contains an ampersand,
	 * which must reach the anchor's title attribute unchanged.
	 */
	private static final URIReference[] REFERENCES = {
		new URIReference(URI.create("jazz:workitem/1"), "Task 1", "First & task"),
		new URIReference(URI.create("https://localhost/ccm/resource/workitem/2"), "Task 2", "Second task")};

	/**
	 * Writes a field by reflection on the event's own class, because the drop fields set here are
	 * declared on that subclass and cannot be reached directly.
	 */
	private static void set(Event event, String field, Object value) throws Exception {
		Field declared = event.getClass().getDeclaredField(field);
		declared.setAccessible(true);
		declared.set(event, value);
	}

	/**
	 * Hands the control's drop target a drag enter, a leave and a drop of the data, as SWT does: the
	 * leave with no data types.
	 */
	private static void drop(Control control, Transfer transfer, Object data, TreeItem item) throws Exception {
		// The drop target the control registered under DND.DROP_TARGET_KEY.
		DropTarget target = (DropTarget) control.getData(DND.DROP_TARGET_KEY);
		for (int type : new int[] {DND.DragEnter, DND.DragLeave, DND.Drop}) {
			// DNDEvent is not accessible from here, so it is loaded through SWT's class loader and
			// built with its declared constructor.
			var constructor = DropTarget.class.getClassLoader().loadClass("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
			constructor.setAccessible(true);
			Event event = (Event) constructor.newInstance();
			event.widget = target;
			// Every event offers copy and link as operations and asks for the default one. A fresh
			// event is made for each of the three types.
			event.detail = DND.DROP_DEFAULT;
			event.data = data;
			event.item = item;
			set(event, "dataTypes", type == DND.DragLeave ? null : transfer.getSupportedTypes());
			set(event, "dataType", transfer.getSupportedTypes()[0]);
			set(event, "operations", DND.DROP_COPY | DND.DROP_LINK);
			// The target's listeners see enter, leave and drop in that order. Only the leave
			// carries null data types.
			target.notifyListeners(type, event);
		}
	}

	/**
	 * Returns the first direct child of the shell that is a chat input, or null. Nested composites
	 * are not searched.
	 */
	private static StyledTextChatArea input(Shell shell) {
		for (Control control : shell.getChildren()) {
			if (control instanceof StyledTextChatArea) {
				return (StyledTextChatArea) control;
			}
		}
		return null;
	}

	@Test
	void droppedReferencesBecomeAnnotationsThatAskTheTeamClient() throws Exception {
		Support.startBroker();
		SametimeUIPlugin.getInstance().getConnection();
		BlockingQueue<String> requests = Support.listen(SametimeConnection.TOPIC_OPEN_HYPERLINK);
		ImChatWindowHandler window = Support.openChat("references", Support.contact("ada@example.com"));
		StyledTextChatArea input = window.getInput();
		ui(() -> {
			drop(input, URIReferenceTransfer.getInstance(), REFERENCES, null);
			// Each reference is inserted as its name plus a space. "Task 1 " is 7 characters, so
			// Task 2 starts at offset 7.
			assertEquals("Task 1 Task 2 ", input.getText());
			List<AnnotationItem> items = AnnotationManager.getAnnotationManager(input).getAnnotations();
			assertEquals(List.of(0, 7), items.stream().map(item -> item.getStyle().start).toList());
			assertTrue(items.stream().allMatch(item -> item.getAnnotationProvider() instanceof ReferenceAnnotationProvider));
			// Offset 8 lies inside Task 2, whose tooltip shows its description. Offset 1 lies
			// inside Task 1, whose menu action requests jazz:workitem/1.
			Support.mouse(input, SWT.MouseMove, 8);
			assertEquals(MessageFormat.format(SametimeMessages.AbstractAnnotationProvider_0, "Second task"), input.getToolTipText());
			Support.mouse(input, SWT.MouseUp, 1);
			assertEquals(SametimeMessages.ReferenceActivationListener_0, input.getMenu().getItem(0).getText());
			input.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
			input.getMenu().setVisible(false);
			Support.type(input, "\r");
			// Sending turns both annotations into two anchors in the transcript.
			assertEquals(2, window.getTranscript().getDocument().getElementsByTagName("a").getLength());
			window.getShell().dispose();
			return null;
		});
		// Polled after the UI work has ended. The request ends with the conversation id and the
		// first reference's URI.
		assertTrue(requests.poll(5, TimeUnit.SECONDS).endsWith("\nreferences\njazz:workitem/1"));
	}

	@Test
	void referencesArePlainTextInAMultiPersonChat() throws Exception {
		ImChatWindowHandler window = Support.openChat("multi", Support.contact("ada@example.com"), Support.contact("grace@example.com"));
		ui(() -> {
			drop(window.getInput(), URIReferenceTransfer.getInstance(), REFERENCES, null);
			// With two partners, each reference is written as its name and URI in parentheses,
			// with no annotation.
			assertEquals("(Task 1: jazz:workitem/1 ) (Task 2: https://localhost/ccm/resource/workitem/2 ) ", window.getInput().getText());
			window.getShell().dispose();
			return null;
		});
	}

	@Test
	void droppedTextReplacesTheSelection() throws Exception {
		ImChatWindowHandler window = Support.openChat("text", Support.contact("ada@example.com"));
		ui(() -> {
			window.getInput().setText("hello world!");
			// The selection from 6 to 11 covers "world", so dropping "there" gives "hello there!".
			window.getInput().setSelection(6, 11);
			drop(window.getInput(), TextTransfer.getInstance(), "there", null);
			assertEquals("hello there!", window.getInput().getText());
			window.getShell().dispose();
			return null;
		});
	}

	/**
	 * Returns the top-level item of the contacts view's tree whose partner has the contact id, or
	 * null. It expects every item's data to be a PartnerNode.
	 */
	private static TreeItem contactItem(String contactId) {
		ContactsView view = (ContactsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ContactsView.ID);
		for (TreeItem item : view.getTree().getItems()) {
			if (((PartnerNode) item.getData()).getPerson().getContactId().equals(contactId)) {
				return item;
			}
		}
		return null;
	}

	@Test
	void referencesDroppedOnAContactOpenAChatHoldingThem() throws Exception {
		ui(() -> {
			TreeItem ada = contactItem("ada@example.com");
			// The tree is the control and the contact's item is the event item. This opens a chat
			// window titled by the contact's name.
			drop(ada.getParent(), URIReferenceTransfer.getInstance(), REFERENCES, ada);
			StyledTextChatArea input = input(Support.findShell("Ada Lovelace"));
			assertEquals(MessageFormat.format(SametimeMessages.OpenChatDropTargetListener_0, "Task 1, Task 2"), input.getText());
			// The reference names inside the prefilled text are bold.
			assertEquals(SWT.BOLD, input.getStyleRangeAtOffset(input.getText().indexOf("Task 2")).fontStyle);
			// A space and a carriage return send the text. Each reference then becomes an anchor
			// carrying its URI, description and name, in order.
			Support.type(input, " \r");
			NodeList links = ((ImChatWindowHandler) input.getChatWindowHandler()).getTranscript().getDocument().getElementsByTagName("a");
			assertEquals(2, links.getLength());
			for (int i = 0; i < 2; i++) {
				Element link = (Element) links.item(i);
				assertEquals(List.of(REFERENCES[i].getURI().toString(), REFERENCES[i].getDetails(), REFERENCES[i].getName()),
						List.of(link.getAttribute("href"), link.getAttribute("title"), link.getTextContent()));
			}
			input.getShell().dispose();
			return null;
		});
	}

	/**
	 * Drops the references on the contact, and answers the question that follows with the button.
	 */
	private static List<String> dropOnContact(String contactId, String button) throws Exception {
		// Started before the drop so that the question, titled with the product name, is answered
		// as soon as it appears.
		var answer = answer(Platform.getProduct().getName(), button);
		// The drop is queued with asyncExec rather than run through ui. The caller then waits only
		// for the answer, not for the drop call itself.
		Display.getDefault().asyncExec(() -> {
			TreeItem item = contactItem(contactId);
			try {
				drop(item.getParent(), URIReferenceTransfer.getInstance(), REFERENCES, item);
			} catch (Exception e) {
				// Wraps the checked exception because a Runnable cannot throw it.
				throw new IllegalStateException(e);
			}
		});
		return answer.get();
	}

	@Test
	void referencesDroppedOnAnUnavailableContactOfferMail() throws Exception {
		assertEquals(MessageFormat.format(SametimeMessages.OpenChatDropTargetListener_2, "Alan Turing"),
				dropOnContact("alan@example.com", IDialogConstants.YES_LABEL).get(0));
		// Yes opens a mail window addressed to the contact. close disposes it and returns its
		// texts.
		assertEquals(List.of("To: alan@example.com\n\n"), close("New Mail"));

		// No opens neither a mail window nor a chat with the contact.
		dropOnContact("edsger@example.com", IDialogConstants.NO_LABEL);
		assertNull(ui(() -> Support.findShell("New Mail")));
		assertNull(ui(() -> Support.findShell("Edsger Dijkstra")));
	}
}
