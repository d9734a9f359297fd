package com.ibm.team.collaboration.internal.ui.annotation.stacktrace;

import com.ibm.collaboration.realtime.annotate.AbstractLifecycleManager;
import com.ibm.collaboration.realtime.annotate.ILifecycleManaged;

/**
 * Manages the lifecycle of the StacktraceAnnotationProvider.
 */
public final class StacktraceAnnotationLifecycleManager extends AbstractLifecycleManager {

    /**
     * constructor is required to specify the correct class for the annotation provider.
     */
    public StacktraceAnnotationLifecycleManager() {
        super(StacktraceAnnotationProvider.class);
    }

    /**
     * Each call builds a new provider, but all of them share the single stack trace activation
     * listener.
     */
    protected ILifecycleManaged constructInstance() {
        return new StacktraceAnnotationProvider();
    }
}
