package com.ibm.team.collaboration.internal.ui.annotation.workitem;

import com.ibm.collaboration.realtime.annotate.IActivationListener;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.annotation.AbstractActivationListener;

/**
 * This listener class handles annotations made by the 
 * WorkitemAnnotationProvider.
 */
public final class WorkitemActivationListener extends AbstractActivationListener {

    /**
     * The one shared listener. It stays null until getInstance first runs, and all work item
     * providers receive this same object.
     */
    private static IActivationListener fgListener = null;
    
    /**
     * @return the shared listener instance, created on first use
     */
    public static IActivationListener getInstance() {
        if (fgListener == null) {
            fgListener = new WorkitemActivationListener();
        }
        return fgListener;
    }

	/**
	 * Constructor is declared private. Use the static getInstance() method to return
	 * a singleton instance.
	 */
	private WorkitemActivationListener() {
		super();
	}
	
    /**
     * Gives the base listener the work-item-specific action label.
     */
    protected String getDefaultActionLabel() {
        return SametimeMessages.WorkitemActivationListener_0;
    }
}
