/*
 * Stand-in for the chat client's (the host's) annotation API: a click on an annotation. The source
 * is the chat input.
 */
package com.ibm.collaboration.realtime.annotate;

import java.util.EventObject;

public class ActivationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The annotation that was clicked.
	 */
	public IAnnotationProperties annotation;

	public ActivationEvent(Object source, IAnnotationProperties annotation) {
		super(source);
		this.annotation = annotation;
	}
}
