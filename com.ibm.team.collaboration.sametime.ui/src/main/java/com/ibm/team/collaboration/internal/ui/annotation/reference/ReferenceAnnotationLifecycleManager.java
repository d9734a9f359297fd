package com.ibm.team.collaboration.internal.ui.annotation.reference;

import com.ibm.collaboration.realtime.annotate.AbstractLifecycleManager;
import com.ibm.collaboration.realtime.annotate.ILifecycleManaged;

/**
 * Manages the lifecycle of the ReferenceAnnotationProvider.
 */
public final class ReferenceAnnotationLifecycleManager extends AbstractLifecycleManager {
    
	/**
	 * constructor is required to specify the correct class for the annotation provider.
	 */
    public ReferenceAnnotationLifecycleManager() {
        super(ReferenceAnnotationProvider.class);
    }

    /**
     * Each call builds a new provider, but every provider registers the same shared reference
     * activation listener.
     */
    protected ILifecycleManaged constructInstance() {
        return new ReferenceAnnotationProvider();
    }
}
