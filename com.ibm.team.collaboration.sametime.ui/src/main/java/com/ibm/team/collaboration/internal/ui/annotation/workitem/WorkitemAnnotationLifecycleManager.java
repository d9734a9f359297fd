package com.ibm.team.collaboration.internal.ui.annotation.workitem;

import com.ibm.collaboration.realtime.annotate.AbstractLifecycleManager;
import com.ibm.collaboration.realtime.annotate.ILifecycleManaged;

/**
 * Manages the lifecycle of the WorkitemAnnotationProvider.
 */
public final class WorkitemAnnotationLifecycleManager extends AbstractLifecycleManager {

    /**
     * constructor is required to specify the correct class for the annotation provider.
     */
    public WorkitemAnnotationLifecycleManager() {
        super(WorkitemAnnotationProvider.class);
    }

    /**
     * Each call builds a new provider, and all of them share the single work item activation
     * listener.
     */
    protected ILifecycleManaged constructInstance() {
        return new WorkitemAnnotationProvider();
    }
}
