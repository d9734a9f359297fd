package com.ibm.team.collaboration.internal.ui.annotation.stacktrace;

import com.ibm.collaboration.realtime.annotate.IActivationListener;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.annotation.AbstractActivationListener;

/**
 * This listener class handles annotations made by the 
 * StacktraceAnnotationProvider.
 */
public final class StacktraceActivationListener extends AbstractActivationListener {

    /**
     * The one shared listener. It stays null until getInstance first runs, and every stack trace
     * provider receives this same object.
     */
    private static IActivationListener fgListener = null;
    
    /**
     * @return the shared listener instance, created on first use
     */
    public static IActivationListener getInstance() {
        if (fgListener == null) {
            fgListener = new StacktraceActivationListener();
        }
        return fgListener;
    }

	/**
	 * Constructor 
	 */
	private StacktraceActivationListener() {
		super();
	}
	    
    /**
     * Gives the base listener the stack-trace-specific action label.
     */
    protected String getDefaultActionLabel() {
        return SametimeMessages.StacktraceActivationListener_0;
    }
}
