/*
 * Stand-in for the chat client's (the host's) annotation API: the text a provider is asked about,
 * and once registered, the annotation itself.
 */
package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

public interface IAnnotationProperties {

	StyleRange getStyle();

	StyledText getStyledText();

	String getAnnotatedText();

	int getBeginIndex();

	/**
	 * Narrows the ranges registered next: prefix characters off the start, postfix off the end.
	 */
	void setOffsetModifier(int prefix, int postfix);

	/**
	 * Records an annotation over the range, relative to the begin index, whose text is the text it
	 * covers.
	 */
	void registerAnnotationProvider(AnnotationProvider provider, AnnotatedRange range, IAnnotationProperties properties);

	/**
	 * Records an annotation over the range, relative to the begin index, with the given text.
	 */
	void registerAnnotationProvider(AnnotationProvider provider, AnnotatedRange range, IAnnotationProperties properties, String text);
}
