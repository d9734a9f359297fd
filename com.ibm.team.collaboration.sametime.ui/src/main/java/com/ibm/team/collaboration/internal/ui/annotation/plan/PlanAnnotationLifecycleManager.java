/*
 * Lifecycle manager for plan annotations: it names PlanAnnotationProvider as the managed class and
 * creates a new provider each time constructInstance is called.
 */
package com.ibm.team.collaboration.internal.ui.annotation.plan;

import com.ibm.collaboration.realtime.annotate.AbstractLifecycleManager;
import com.ibm.collaboration.realtime.annotate.ILifecycleManaged;

public final class PlanAnnotationLifecycleManager extends AbstractLifecycleManager {

	public PlanAnnotationLifecycleManager() {
		super(PlanAnnotationProvider.class);
	}

	protected ILifecycleManaged constructInstance() {
		return new PlanAnnotationProvider();
	}

}
