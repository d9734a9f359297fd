package com.ibm.team.collaboration.repository;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The team repositories this host works with.
 */
public final class TeamRepositoryService {

	/**
	 * The system property that lists the repositories' URIs, separated by commas.
	 */
	public static final String PROPERTY_REPOSITORIES = "com.ibm.team.collaboration.repositories"; //$NON-NLS-1$

	/**
	 * @return the repositories of the system property, in its order; empty when it is unset
	 */
	public static URI[] getTeamRepositories() {
		List<URI> result = new ArrayList<URI>();
		String repositories = System.getProperty(PROPERTY_REPOSITORIES);
		if (repositories != null) {
			for (String repository : repositories.split(",")) { //$NON-NLS-1$
				if (repository.trim().length() > 0) {
					result.add(URI.create(repository.trim()));
				}
			}
		}
		return result.toArray(new URI[result.size()]);
	}

	private TeamRepositoryService() {
	}
}
