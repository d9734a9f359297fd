/*
 * Stand-in for the chat client's (the host's) annotation API: told when the user clicks an
 * annotation.
 */
package com.ibm.collaboration.realtime.annotate;

public interface IActivationListener {

	void activated(ActivationEvent event);
}
