/*
 * Stand-in for the team client, which is not available here. It connects to the chat client's
 * local MQTT broker, answers every ping for connector type "jazz" with its own id and "jazz",
 * prints each open-hyperlink request and answers it: INFO and what it opened for a URI it can
 * parse, ERROR and the parse error otherwise. Messages are the newline-separated fields of
 * com.ibm.team.collaboration.sametime.connection.SametimeConnection's topics.
 *
 * Run: java -cp team.client.jar:org.eclipse.paho.client.mqttv3.jar team.client.TeamClient [port]
 */
package team.client;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class TeamClient {

	private static final String CONNECTOR_TYPE = "jazz"; //$NON-NLS-1$

	public static void main(String[] args) throws Exception {
		TeamClient client = new TeamClient(args.length > 0 ? Integer.parseInt(args[0]) : 51883);
		System.out.println("Team client stand-in " + client.fClient.getClientId() + " connected"); //$NON-NLS-1$ //$NON-NLS-2$
		Thread.currentThread().join();
	}

	private final MqttAsyncClient fClient;

	/**
	 * Connects to the broker on the port of localhost and starts answering.
	 */
	public TeamClient(int port) throws MqttException {
		// asynchronous, so that the listeners can answer without waiting on their own thread
		fClient = new MqttAsyncClient("tcp://localhost:" + port, CONNECTOR_TYPE + System.nanoTime(), new MemoryPersistence()); //$NON-NLS-1$
		fClient.connect().waitForCompletion();
		fClient.subscribe("collaboration/ping", 0, (topic, message) -> { //$NON-NLS-1$
			if (CONNECTOR_TYPE.equals(fields(message.getPayload(), 2)[1])) {
				publish("collaboration/pingAnswer", fClient.getClientId() + '\n' + CONNECTOR_TYPE); //$NON-NLS-1$
			}
		}).waitForCompletion();
		fClient.subscribe("collaboration/openHyperlink", 0, (topic, message) -> { //$NON-NLS-1$
			String[] request = fields(message.getPayload(), 3);
			System.out.println("openHyperlink " + request[2] + " conversation " + request[1]); //$NON-NLS-1$ //$NON-NLS-2$
			String answer;
			try {
				answer = "1\n" + request[2] + "\nOpened " + new URI(request[2]); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (URISyntaxException e) {
				answer = "4\n" + request[2] + '\n' + e.getMessage(); //$NON-NLS-1$
			}
			publish("collaboration/hyperlinkOpened", request[0] + '\n' + request[1] + '\n' + answer); //$NON-NLS-1$
		}).waitForCompletion();
	}

	private static String[] fields(byte[] payload, int count) {
		return new String(payload, StandardCharsets.UTF_8).split("\n", count); //$NON-NLS-1$
	}

	private void publish(String topic, String payload) throws MqttException {
		fClient.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 0, false);
	}

	/**
	 * Disconnects: from now on, nothing answers.
	 */
	public void stop() throws MqttException {
		fClient.disconnect().waitForCompletion();
		fClient.close();
	}
}
