/*
 * Stand-in for the chat client's (the host's) annotation API: the styled range of an annotation
 * and the HTML that replaces its text when the message is sent.
 */
package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.custom.StyleRange;

public class AnnotatedRange extends StyleRange {

	public String replacementText = null;
}
