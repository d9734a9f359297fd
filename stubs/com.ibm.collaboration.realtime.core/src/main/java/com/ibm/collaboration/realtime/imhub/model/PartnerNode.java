/*
 * Stand-in for the chat client's (the host's) contact list model: the data of a contact's item.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.people.Person;

public class PartnerNode {

	private final Person fPerson;

	public PartnerNode(Person person) {
		fPerson = person;
	}

	public Person getPerson() {
		return fPerson;
	}
}
