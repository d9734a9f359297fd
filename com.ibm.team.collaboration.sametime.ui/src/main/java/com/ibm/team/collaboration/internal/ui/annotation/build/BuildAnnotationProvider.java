/*
 * Build annotation provider tied to the shared build activation listener. Its parseInput returns
 * null for every input, so the inherited isAnnotatable registers no annotation.
 */
package com.ibm.team.collaboration.internal.ui.annotation.build;

import com.ibm.team.collaboration.internal.ui.annotation.AbstractAnnotationProvider;

import org.eclipse.core.runtime.Assert;

public final class BuildAnnotationProvider extends AbstractAnnotationProvider {

	public BuildAnnotationProvider() {
		super(BuildActivationListener.getInstance());
	}

	protected AnnotationParseResult parseInput(String input) {
		Assert.isNotNull(input);
		
		return null;
	}

}
