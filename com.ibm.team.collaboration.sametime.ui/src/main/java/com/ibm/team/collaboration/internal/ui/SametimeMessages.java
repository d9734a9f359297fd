/*
 * Holds the Sametime integration's UI strings as public static fields, which Eclipse NLS fills
 * from a properties bundle when the class loads.
 */
package com.ibm.team.collaboration.internal.ui;

import org.eclipse.osgi.util.NLS;

public final class SametimeMessages extends NLS {

	/**
	 * Base name of the properties bundle; NLS matches its keys to the field names below by name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.collaboration.internal.ui.SametimeMessages"; //$NON-NLS-1$
	
	/**
	 * Fields are assigned reflectively, so renaming one without its bundle key leaves it without
	 * its bundle text.
	 */
	public static String AbstractAnnotationProvider_0;
	public static String AbstractAnnotationProvider_1;
	public static String BuildActivationListener_0;
	
	public static String CollaborationReferenceDropTargetListener_0;
	
	public static String CommentWorkItemBrowserEventListener_0;
	public static String CommentWorkItemBrowserEventListener_1;
	
	public static String DefaultBrowserEventListener_0;
	public static String DefaultBrowserEventListener_1;
	public static String DefaultBrowserEventListener_2;
	
	public static String OpenChatDropTargetListener_0;
	public static String OpenChatDropTargetListener_1;
	public static String OpenChatDropTargetListener_2;

	public static String PlanActivationListener_0;
	
	public static String ReferenceActivationListener_0;
	
	public static String SametimePreferencePage_0;
	public static String SametimePreferencePage_1;
	
	/**
	 * SametimeUIPlugin_0 and SametimeUIPlugin_2 are passed to MessageFormat.format with the chat
	 * message text as sole argument, so their values act as patterns.
	 */
	public static String SametimeUIPlugin_0;
	public static String SametimeUIPlugin_1;
	public static String SametimeUIPlugin_2;
	
	public static String StacktraceActivationListener_0;
	public static String StacktraceAnnotationProvider_0;
	
	public static String WorkitemActivationListener_0;
	public static String WorkitemAnnotationProvider_1;
	public static String WorkitemAnnotationProvider_2;
	public static String WorkitemAnnotationProvider_3;
	public static String WorkitemAnnotationProvider_4;
	public static String WorkitemAnnotationProvider_5;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, SametimeMessages.class);
	}

	/**
	 * Private, so no instance is ever created.
	 */
	private SametimeMessages() {
	}
}
