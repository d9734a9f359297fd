/*
 * Stand-in for the chat client's (the host's) annotation API: an annotation in a chat input, or
 * the text a provider is asked about before it becomes one.
 */
package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

public class AnnotationItem implements IAnnotationProperties {

	private final AnnotationManager fManager;
	private final AnnotationProvider fProvider;
	final AnnotatedRange fStyle;
	private final String fText;
	private final int fBeginIndex;
	private int fPrefix = 0;
	private int fPostfix = 0;

	AnnotationItem(AnnotationManager manager, AnnotationProvider provider, AnnotatedRange style, String text, int beginIndex) {
		fManager = manager;
		fProvider = provider;
		fStyle = style;
		fText = text;
		fBeginIndex = beginIndex;
	}

	public AnnotationProvider getAnnotationProvider() {
		return fProvider;
	}

	public StyleRange getStyle() {
		return fStyle;
	}

	public StyledText getStyledText() {
		return fManager.getStyledText();
	}

	public String getAnnotatedText() {
		return fText;
	}

	public int getBeginIndex() {
		return fBeginIndex;
	}

	public void setOffsetModifier(int prefix, int postfix) {
		fPrefix = prefix;
		fPostfix = postfix;
	}

	public void registerAnnotationProvider(AnnotationProvider provider, AnnotatedRange range, IAnnotationProperties properties) {
		int start = fBeginIndex + range.start + fPrefix;
		registerAnnotationProvider(provider, range, properties, getStyledText().getText(start, start + range.length - fPrefix - fPostfix - 1));
	}

	public void registerAnnotationProvider(AnnotationProvider provider, AnnotatedRange range, IAnnotationProperties properties, String text) {
		range.start += fBeginIndex + fPrefix;
		range.length -= fPrefix + fPostfix;
		fManager.record(new AnnotationItem(fManager, provider, range, text, fBeginIndex));
	}
}
