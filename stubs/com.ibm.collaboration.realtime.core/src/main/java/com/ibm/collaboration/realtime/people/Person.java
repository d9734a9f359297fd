/*
 * Stand-in for the chat client's (the host's) people API: a contact.
 */
package com.ibm.collaboration.realtime.people;

public interface Person {

	String getDisplayName();

	/**
	 * The contact's id: a mail address.
	 */
	String getContactId();

	String getCommunityId();
}
