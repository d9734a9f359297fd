package com.ibm.team.collaboration.sametime.connection;

import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * A connection to the host's local MQTT broker, through which the chat client and the team client
 * ping each other and pass hyperlinks. Each message is the fields of one topic, separated by
 * newlines, in UTF-8:
 * <ul>
 * <li>ping: sender's connection id, connector type</li>
 * <li>ping answer: answering connection's id, its connector type</li>
 * <li>open hyperlink: sender's connection id, conversation id, URI</li>
 * <li>hyperlink opened: asking connection's id, conversation id, severity, URI, message</li>
 * </ul>
 */
public final class SametimeConnection implements MqttCallback {

	public static final String TOPIC_PING = "collaboration/ping"; //$NON-NLS-1$
	public static final String TOPIC_PING_ANSWER = "collaboration/pingAnswer"; //$NON-NLS-1$
	public static final String TOPIC_OPEN_HYPERLINK = "collaboration/openHyperlink"; //$NON-NLS-1$
	public static final String TOPIC_HYPERLINK_OPENED = "collaboration/hyperlinkOpened"; //$NON-NLS-1$

	private MqttClient fClient = null;
	private final String fConnectionId;
	private final ListenerList<ISametimeConnectionListener> fListeners = new ListenerList<ISametimeConnectionListener>();
	private final int fPort;

	/**
	 * @param connectionId the client id at the broker, which tells this connection's messages apart
	 * @param port the broker's port on localhost
	 */
	public SametimeConnection(String connectionId, int port) {
		Assert.isNotNull(connectionId);
		fConnectionId = connectionId;
		fPort = port;
	}

	/**
	 * Adds a listener; one that is already added is held once.
	 */
	public void addConnectionListener(ISametimeConnectionListener listener) {
		Assert.isNotNull(listener);
		fListeners.add(listener);
	}

	/**
	 * Connects to the broker, subscribes to the topics and tells the listeners.
	 * 
	 * @return OK, or an ERROR status carrying the exception when the broker can't be reached
	 */
	public IStatus connect() {
		try {
			fClient = new MqttClient("tcp://localhost:" + fPort, fConnectionId, new MemoryPersistence()); //$NON-NLS-1$
			fClient.setCallback(this);
			MqttConnectOptions options = new MqttConnectOptions();
			options.setConnectionTimeout(5);
			fClient.connect(options);
			fClient.subscribe(new String[] {TOPIC_PING, TOPIC_PING_ANSWER, TOPIC_OPEN_HYPERLINK, TOPIC_HYPERLINK_OPENED});
		} catch (MqttException e) {
			return new Status(IStatus.ERROR, SametimeUIPlugin.PLUGIN_ID, "Cannot connect to the broker on port " + fPort, e); //$NON-NLS-1$
		}
		for (ISametimeConnectionListener listener : fListeners) {
			listener.connected();
		}
		return Status.OK_STATUS;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.paho.client.mqttv3.MqttCallback#connectionLost(java.lang.Throwable)
	 */
	public void connectionLost(Throwable cause) {
		for (ISametimeConnectionListener listener : fListeners) {
			listener.disconnected();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.paho.client.mqttv3.MqttCallback#deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken)
	 */
	public void deliveryComplete(IMqttDeliveryToken token) {
		// nothing
	}

	/**
	 * Disconnects from the broker and tells the listeners.
	 */
	public void disconnect() {
		try {
			fClient.disconnect();
			fClient.close();
		} catch (MqttException e) {
			SametimeUIPlugin.getInstance().log(e);
		}
		for (ISametimeConnectionListener listener : fListeners) {
			listener.disconnected();
		}
	}

	public String getConnectionId() {
		return fConnectionId;
	}

	public boolean isConnected() {
		return fClient != null && fClient.isConnected();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.paho.client.mqttv3.MqttCallback#messageArrived(java.lang.String, org.eclipse.paho.client.mqttv3.MqttMessage)
	 */
	public void messageArrived(String topic, MqttMessage message) {
		// The message of hyperlink opened is the last of five fields and may hold newlines.
		String[] fields = new String(message.getPayload(), StandardCharsets.UTF_8).split("\n", 5); //$NON-NLS-1$
		boolean own = fConnectionId.equals(fields[0]);
		for (ISametimeConnectionListener listener : fListeners) {
			if (TOPIC_PING.equals(topic) && !own && fields.length == 2) {
				listener.pingReceived(fields[0], fields[1]);
			} else if (TOPIC_PING_ANSWER.equals(topic) && fields.length == 2) {
				listener.pingAnswered(fields[0], fields[1]);
			} else if (TOPIC_OPEN_HYPERLINK.equals(topic) && !own && fields.length == 3) {
				listener.openHyperlink(fields[1], fields[2]);
			} else if (TOPIC_HYPERLINK_OPENED.equals(topic) && own && fields.length == 5) {
				listener.hyperlinkOpened(fields[1], Integer.parseInt(fields[2]), fields[4], fields[3]);
			}
		}
	}

	/**
	 * Asks the other connections to open the hyperlink.
	 */
	public void openHyperlink(String uri, String conversationId) {
		Assert.isNotNull(uri);
		Assert.isNotNull(conversationId);
		publish(TOPIC_OPEN_HYPERLINK, fConnectionId + '\n' + conversationId + '\n' + uri);
	}

	private void publish(String topic, String payload) {
		try {
			fClient.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 0, false);
		} catch (MqttException e) {
			SametimeUIPlugin.getInstance().log(e);
		}
	}

	public void removeConnectionListener(ISametimeConnectionListener listener) {
		Assert.isNotNull(listener);
		fListeners.remove(listener);
	}

	/**
	 * Pings the connections of the connector type; they answer with a ping answer.
	 */
	public void sendPing(String connectorType) {
		Assert.isNotNull(connectorType);
		publish(TOPIC_PING, fConnectionId + '\n' + connectorType);
	}
}
