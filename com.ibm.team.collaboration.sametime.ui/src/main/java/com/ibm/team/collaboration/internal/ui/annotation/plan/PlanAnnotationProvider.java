/*
 * Plan annotation provider tied to the shared plan activation listener. Its parseInput returns
 * null for every input, so the inherited isAnnotatable registers no annotation.
 */
package com.ibm.team.collaboration.internal.ui.annotation.plan;

import com.ibm.team.collaboration.internal.ui.annotation.AbstractAnnotationProvider;

import org.eclipse.core.runtime.Assert;

public final class PlanAnnotationProvider extends AbstractAnnotationProvider {

	public PlanAnnotationProvider() {
		super(PlanActivationListener.getInstance());
	}

	protected AnnotationParseResult parseInput(String input) {
		Assert.isNotNull(input);
		
		return null;
	}

}
