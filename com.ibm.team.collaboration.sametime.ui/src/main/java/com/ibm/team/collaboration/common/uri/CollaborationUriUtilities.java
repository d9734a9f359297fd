package com.ibm.team.collaboration.common.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;

/**
 * Builds and recognises the URIs of the links that the chat integration writes: work items,
 * stack trace elements and work item comments.
 */
public final class CollaborationUriUtilities {

	private static final String SCHEME_JAZZ = "jazz"; //$NON-NLS-1$

	/**
	 * The path of a work item in a repository's web UI, e.g. "/ccm/resource/workitem/42".
	 */
	private static final Pattern WORKITEM_PATH = Pattern.compile(".*/resource/workitem/\\d+"); //$NON-NLS-1$

	/**
	 * Quotes what the text holds that a URI can't, so any text gives a valid URI.
	 */
	private static URI createURI(String schemeSpecificPart) {
		try {
			return new URI(SCHEME_JAZZ, schemeSpecificPart, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * For example "jazz:stacktrace/com.acme.Foo.bar(Foo.java:12)".
	 */
	public static String createStacktraceElementURI(String element) {
		Assert.isNotNull(element);
		return createURI("stacktrace/" + element).toString(); //$NON-NLS-1$
	}

	/**
	 * For example "jazz:comment/%3Cb%3Ehi%3C/b%3E" for "&lt;b&gt;hi&lt;/b&gt;".
	 */
	public static URI createWorkItemCommentURI(String html) {
		Assert.isNotNull(html);
		return createURI("comment/" + html); //$NON-NLS-1$
	}

	/**
	 * The web URI of the work item in the repository, whose URI is taken to end in "/", as in
	 * "https://host/ccm/resource/workitem/42"; "jazz:workitem/42" when the repository is null.
	 */
	public static String createWorkItemURI(URI repository, int id) {
		if (repository == null) {
			return SCHEME_JAZZ + ":workitem/" + id; //$NON-NLS-1$
		}
		return repository.toString() + "resource/workitem/" + id; //$NON-NLS-1$
	}

	/**
	 * True only for an absolute http or https URI whose path ends in /resource/workitem/ and
	 * digits: the only form a web browser can open.
	 */
	public static boolean isWorkitemURI(String uri) {
		Assert.isNotNull(uri);
		try {
			URI parsed = new URI(uri);
			return ("http".equals(parsed.getScheme()) || "https".equals(parsed.getScheme())) //$NON-NLS-1$ //$NON-NLS-2$
				&& parsed.getPath() != null && WORKITEM_PATH.matcher(parsed.getPath()).matches();
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private CollaborationUriUtilities() {
	}
}
