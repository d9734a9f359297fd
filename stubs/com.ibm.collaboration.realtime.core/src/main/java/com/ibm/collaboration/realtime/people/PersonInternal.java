/*
 * Stand-in for the chat client's (the host's) people API: a contact and its status, as the contact
 * list reads them.
 */
package com.ibm.collaboration.realtime.people;

public class PersonInternal implements Person {

	private final String fDisplayName;
	private final String fContactId;
	private final String fCommunityId;
	final String fStatus;

	public PersonInternal(String displayName, String contactId, String communityId, String status) {
		fDisplayName = displayName;
		fContactId = contactId;
		fCommunityId = communityId;
		fStatus = status;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public String getContactId() {
		return fContactId;
	}

	public String getCommunityId() {
		return fCommunityId;
	}

	public String toString() {
		return fDisplayName + " (" + fStatus + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
