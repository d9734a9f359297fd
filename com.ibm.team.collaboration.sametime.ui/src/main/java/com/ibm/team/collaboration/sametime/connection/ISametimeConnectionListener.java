package com.ibm.team.collaboration.sametime.connection;

/**
 * Told of the events of a {@link SametimeConnection}. The calls come on the connection's own
 * thread, not on the UI thread.
 */
public interface ISametimeConnectionListener {

	/**
	 * Called after the connection has connected to the broker.
	 */
	public void connected();

	public void contactsRetrieved(String group, String[] userIds);

	/**
	 * Called after disconnect() and when the connection to the broker is lost.
	 */
	public void disconnected();

	public void groupsRetrieved(String userId, String[] groupIds);

	/**
	 * Called when the peer that was asked to open a hyperlink answers.
	 * 
	 * @param severity an IStatus severity
	 * @param message the peer's message, possibly empty
	 */
	public void hyperlinkOpened(String conversationId, int severity, String message, String uri);

	/**
	 * Called when another connection asks to open a hyperlink.
	 */
	public void openHyperlink(String conversationId, String uri);

	/**
	 * Called when a connection answers a ping.
	 */
	public void pingAnswered(String connectionId, String connectorType);

	/**
	 * Called when another connection pings a connector type.
	 */
	public void pingReceived(String connectionId, String connectorType);

	public void presenceUpdate(String userId, int presence, String message);
}
