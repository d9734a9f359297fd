/*
 * Stand-in for the chat client's (the host's) contact list.
 */
package com.ibm.collaboration.realtime.buddylist;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PeopleUtil;

import java.util.Arrays;

public class BuddyList {

	private final Person[] fPersons;

	BuddyList(Person[] persons) {
		fPersons = persons;
	}

	/**
	 * The contacts; those who can't chat only when includeUnavailable is true.
	 */
	public Person[] getAllPersons(boolean includeUnavailable) {
		return includeUnavailable ? fPersons : Arrays.stream(fPersons).filter(PeopleUtil::canAcceptChat).toArray(Person[]::new);
	}
}
