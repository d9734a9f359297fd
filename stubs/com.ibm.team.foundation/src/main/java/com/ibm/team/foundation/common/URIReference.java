/*
 * Stand-in for the team platform's reference to an artifact: its URI, name and details.
 */
package com.ibm.team.foundation.common;

import java.net.URI;

public class URIReference {

	private final URI fURI;
	private final String fName;
	private final String fDetails;

	public URIReference(URI uri, String name, String details) {
		fURI = uri;
		fName = name;
		fDetails = details;
	}

	public URI getURI() {
		return fURI;
	}

	public String getName() {
		return fName;
	}

	public String getDetails() {
		return fDetails;
	}
}
