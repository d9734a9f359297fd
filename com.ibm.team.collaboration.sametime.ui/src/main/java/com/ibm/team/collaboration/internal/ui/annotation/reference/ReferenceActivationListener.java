package com.ibm.team.collaboration.internal.ui.annotation.reference;

import com.ibm.collaboration.realtime.annotate.IActivationListener;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.annotation.AbstractActivationListener;

/**
 * This listener class handles annotations made by the 
 * ReferenceAnnotationProvider.
 */
public final class ReferenceActivationListener extends AbstractActivationListener {

    /**
     * The one shared listener. It stays null until getInstance is first called, and every later
     * call returns this same object.
     */
    private static IActivationListener fgListener = null;
    
    /**
     * @return the shared listener instance, created on first use
     */
    public static IActivationListener getInstance() {
        if (fgListener == null) {
            fgListener = new ReferenceActivationListener();
        }
        return fgListener;
    }
    
    /**
     * Gives the base listener the reference-specific action label.
     */
    protected String getDefaultActionLabel() {
        return SametimeMessages.ReferenceActivationListener_0;
    }
}
