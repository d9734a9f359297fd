/*
 * Stand-in for the chat client's (the host's) contact list service: reads the contacts from the
 * file contacts.txt of this bundle, a line each: display name, contact id, community id, status
 * (available, away, dnd or offline), separated by semicolons.
 */
package com.ibm.collaboration.realtime.buddylist;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.osgi.framework.FrameworkUtil;

public class BuddyListService {

	public static final String SERVICE_TYPE = "com.ibm.collaboration.realtime.buddylist.BuddyListService"; //$NON-NLS-1$

	private final BuddyList fBuddyList;

	public BuddyListService() throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				FrameworkUtil.getBundle(BuddyListService.class).getEntry("contacts.txt").openStream(), StandardCharsets.UTF_8))) { //$NON-NLS-1$
			fBuddyList = new BuddyList(reader.lines().filter(line -> !line.isBlank()).map(line -> {
				String[] fields = line.split(";"); //$NON-NLS-1$
				return new PersonInternal(fields[0], fields[1], fields[2], fields[3]);
			}).toArray(Person[]::new));
		}
	}

	public BuddyList getBuddyList() {
		return fBuddyList;
	}
}
