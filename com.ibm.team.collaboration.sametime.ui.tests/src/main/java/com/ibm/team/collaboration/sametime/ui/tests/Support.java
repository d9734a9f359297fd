/*
 * Shared helpers. A mosquitto process on PORT serves as broker, and one MQTT client, connected on
 * first use, listens and publishes on it. stopBroker drops that client, so the next use connects
 * anew. ui runs work on the display thread and rethrows its failures in the caller. type and mouse
 * send synthetic events. Other helpers find shells and buttons, read the texts of windows, and
 * answer or close dialogs by polling from the calling thread.
 */
package com.ibm.team.collaboration.sametime.ui.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * What the tests share: the broker, a client of it, the UI thread, typing and clicking, windows and
 * dialogs.
 */
final class Support {

	/**
	 * Fixed broker port, also handed to TeamClient by the connection tests.
	 */
	static final int PORT = 51883;
	private static Process fgBroker;
	private static MqttClient fgClient;

	static void startBroker() throws Exception {
		// A new broker is started only when none was started or the last one has exited, so
		// repeated calls reuse a live broker.
		if (fgBroker == null || !fgBroker.isAlive()) {
			fgBroker = new ProcessBuilder("mosquitto", "-p", String.valueOf(PORT)).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
			// Waits up to five seconds for a socket connection to the port to succeed, which shows
			// the broker is accepting connections.
			waitFor(() -> {
				try (Socket socket = new Socket("localhost", PORT)) {
					return true;
				} catch (IOException e) {
					return false;
				}
			}, 5000);
		}
	}

	static void stopBroker() throws Exception {
		if (fgBroker != null) {
			fgBroker.destroy();
			fgBroker.waitFor();
			// The client's connection died with the broker. Clearing it makes client() connect a
			// new one to the next broker.
			fgClient = null;
			// the clients notice the closed connection
			Thread.sleep(500);
		}
	}

	private static MqttClient client() throws Exception {
		if (fgClient == null) {
			// A client id built from nanoTime keeps the ids of successive clients apart. Memory
			// persistence keeps the client's state off disk.
			fgClient = new MqttClient("tcp://localhost:" + PORT, "test" + System.nanoTime(), new MemoryPersistence());
			fgClient.connect();
		}
		return fgClient;
	}

	/**
	 * The messages that arrive on the topic from now on.
	 */
	static BlockingQueue<String> listen(String topic) throws Exception {
		BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		// Each payload is decoded as UTF-8 and queued from the client's callback. The subscription
		// is not removed here.
		client().subscribe(topic, (t, message) -> messages.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
		return messages;
	}

	static void publish(String topic, String payload) throws Exception {
		client().publish(topic, payload.getBytes(StandardCharsets.UTF_8), 0, false);
	}

	/**
	 * Runs the callable synchronously on the display thread. Exceptions and assertion failures
	 * raised there are caught and rethrown in the caller as an AssertionError wrapping them, so a
	 * failing UI step fails the calling test.
	 */
	static <T> T ui(Callable<T> callable) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Exception | AssertionError e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		return result.get();
	}

	/**
	 * Polls every 50 ms until the condition holds or the time is up, then checks the condition
	 * once more. On failure, the message lists the titles of all shells, read on the UI thread.
	 */
	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), () -> "not within " + millis + " ms; windows: "
				+ ui(() -> java.util.Arrays.stream(Display.getDefault().getShells()).map(Shell::getText).toList()));
	}

	static Person contact(String contactId) {
		return PeopleUtil.getPerson(contactId, "local");
	}

	static ImChatWindowHandler openChat(String conversationId, Person... partners) {
		// The chat window is created on the UI thread.
		return ui(() -> new ImChatWindowHandler(conversationId, partners));
	}

	/**
	 * Types the characters into the input as key presses.
	 */
	static void type(StyledText text, String characters) {
		for (char character : characters.toCharArray()) {
			Event event = new Event();
			event.character = character;
			// keyCode is set to the character as well, so "\r" arrives with SWT.CR as its key
			// code.
			event.keyCode = character;
			text.notifyListeners(SWT.KeyDown, event);
		}
	}

	/**
	 * Sends a mouse event of the type, button 1, at the text's offset.
	 */
	static void mouse(StyledText text, int type, int offset) {
		Point location = text.getLocationAtOffset(offset);
		Event event = new Event();
		event.button = 1;
		// Aims one pixel inside the character's top-left corner, so the point hits that character.
		event.x = location.x + 1;
		event.y = location.y + 1;
		text.notifyListeners(type, event);
	}

	/**
	 * The newest visible window with the title, or null.
	 */
	static Shell findShell(String title) {
		// Later matches overwrite earlier ones, so the last visible match in the display's shell
		// order is returned.
		Shell result = null;
		for (Shell shell : Display.getDefault().getShells()) {
			if (shell.isVisible() && title.equals(shell.getText())) {
				result = shell;
			}
		}
		return result;
	}

	/**
	 * The texts of the labels, text fields and buttons in the control, in order; a label's system
	 * icon as "icon" and its SWT constant.
	 */
	static List<String> texts(Control control) {
		List<String> result = new ArrayList<>();
		if (control instanceof Label) {
			Label label = (Label) control;
			for (int icon : new int[] {SWT.ICON_ERROR, SWT.ICON_INFORMATION, SWT.ICON_QUESTION, SWT.ICON_WARNING}) {
				// Compares the image by identity with each system icon, so only the stock icons
				// are named. Empty label texts are skipped.
				if (label.getImage() == label.getDisplay().getSystemImage(icon)) {
					result.add("icon" + icon);
				}
			}
			if (!label.getText().isEmpty()) {
				result.add(label.getText());
			}
		} else if (control instanceof Text) {
			result.add(((Text) control).getText());
		} else if (control instanceof Button) {
			result.add(((Button) control).getText());
		} else if (control instanceof Composite) {
			// Composites are walked in child order. A Text or Button adds its own text, and any
			// other control adds nothing.
			for (Control child : ((Composite) control).getChildren()) {
				result.addAll(texts(child));
			}
		}
		return result;
	}

	static Button findButton(Control control, String text) {
		return findButton(control, button -> text.equals(button.getText()));
	}

	/**
	 * Depth-first search that returns the first button passing the test, or null. Children are
	 * searched only for composites.
	 */
	static Button findButton(Control control, Predicate<Button> test) {
		if (control instanceof Button && test.test((Button) control)) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button button = findButton(child, test);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	static void press(Button button) {
		// Sends a bare Selection event, which runs the button's listeners without a real click.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Waits for the dialog with the title and the button, and answers it with the button; the result
	 * is the texts of the dialog.
	 */
	static CompletableFuture<List<String>> answer(String title, String button) {
		// A shell counts as the dialog only once it also holds the button, so a window that merely
		// shares the title is skipped.
		Callable<Shell> dialog = () -> {
			Shell result = findShell(title);
			return result != null && findButton(result, button) != null ? result : null;
		};
		// Runs on the common pool. It waits up to five seconds for the dialog, then reads its
		// texts before pressing the button.
		return CompletableFuture.supplyAsync(() -> {
			try {
				waitFor(() -> ui(dialog) != null, 5000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return ui(() -> {
				Shell shell = dialog.call();
				List<String> texts = texts(shell);
				press(findButton(shell, button));
				return texts;
			});
		});
	}

	/**
	 * Closes the window with the title and gives its texts.
	 */
	static List<String> close(String title) throws InterruptedException {
		// Fails unless a visible shell with the title appears within five seconds.
		waitFor(() -> ui(() -> findShell(title)) != null, 5000);
		return ui(() -> {
			Shell shell = findShell(title);
			List<String> texts = texts(shell);
			shell.dispose();
			return texts;
		});
	}

	private Support() {
	}
}
