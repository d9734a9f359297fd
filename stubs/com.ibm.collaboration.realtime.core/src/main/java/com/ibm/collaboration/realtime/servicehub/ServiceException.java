/*
 * Stand-in for the chat client's (the host's) service hub: no service of a type.
 */
package com.ibm.collaboration.realtime.servicehub;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
