/*
 * Stand-in for the chat client's (the host's) people API: the contacts of the contact list and
 * whether they can chat.
 */
package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.buddylist.BuddyListService;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

public final class PeopleUtil {

	private static final PeopleService fgPeopleService = new PeopleService();

	public static PeopleService getPeopleService() {
		return fgPeopleService;
	}

	/**
	 * The contact of the contact list with the ids, or null.
	 */
	public static PersonInternal getPerson(String contactId, String communityId) {
		try {
			for (Person person : ((BuddyListService) ServiceHub.getService(BuddyListService.SERVICE_TYPE)).getBuddyList().getAllPersons(true)) {
				if (person.getContactId().equals(contactId) && person.getCommunityId().equals(communityId)) {
					return (PersonInternal) person;
				}
			}
		} catch (ServiceException e) {
			// no contact list, no contact
		}
		return null;
	}

	/**
	 * False for a contact who is offline or does not want to be disturbed.
	 */
	public static boolean canAcceptChat(Person person) {
		PersonInternal contact = getPerson(person.getContactId(), person.getCommunityId());
		return contact != null && !"offline".equals(contact.fStatus) && !"dnd".equals(contact.fStatus); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private PeopleUtil() {
	}
}
