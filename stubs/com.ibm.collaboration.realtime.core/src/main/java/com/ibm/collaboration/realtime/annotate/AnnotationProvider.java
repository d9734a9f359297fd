/*
 * Stand-in for the chat client's (the host's) annotation API: asked whether text can be annotated,
 * it keeps the listener told of clicks and the range types it records.
 */
package com.ibm.collaboration.realtime.annotate;

import java.util.Arrays;

public abstract class AnnotationProvider implements ILifecycleManaged {

	private final IActivationListener fActivationListener;
	private String[] fHandledRangeTypes = new String[0];

	protected AnnotationProvider(IActivationListener activationListener) {
		fActivationListener = activationListener;
	}

	public IActivationListener getActivationListener() {
		return fActivationListener;
	}

	/**
	 * Only ranges whose class is named here are recorded for this provider.
	 */
	protected void setHandledRangeTypes(String[] types) {
		fHandledRangeTypes = types;
	}

	boolean handles(AnnotatedRange range) {
		return Arrays.asList(fHandledRangeTypes).contains(range.getClass().getName());
	}

	/**
	 * True to be asked with the whole input, false to be asked with each word.
	 */
	public abstract boolean canAnnotateMultipleWords();

	public abstract boolean isAnnotatable(IAnnotationProperties properties);

	public abstract String getToolTip(IAnnotationProperties properties);
}
