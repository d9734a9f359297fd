/*
 * Stand-in for the chat client's (the host's) annotation API: a part whose life the host manages.
 */
package com.ibm.collaboration.realtime.annotate;

public interface ILifecycleManaged {

	/**
	 * Releases what the part holds; the host calls it when the chat input closes.
	 */
	void dispose();
}
