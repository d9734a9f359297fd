/*
 * Lifecycle manager for build annotations: it names BuildAnnotationProvider as the managed class
 * and creates a new provider each time constructInstance is called.
 */
package com.ibm.team.collaboration.internal.ui.annotation.build;

import com.ibm.collaboration.realtime.annotate.AbstractLifecycleManager;
import com.ibm.collaboration.realtime.annotate.ILifecycleManaged;

public final class BuildAnnotationLifecycleManager extends AbstractLifecycleManager {

	public BuildAnnotationLifecycleManager() {
		super(BuildAnnotationProvider.class);
	}

	protected ILifecycleManaged constructInstance() {
		return new BuildAnnotationProvider();
	}

}
