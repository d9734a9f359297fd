/*
 * Activation listener for plan annotations; it only supplies the label of the default menu item
 * that opens the link.
 */
package com.ibm.team.collaboration.internal.ui.annotation.plan;

import com.ibm.collaboration.realtime.annotate.IActivationListener;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.annotation.AbstractActivationListener;

public final class PlanActivationListener extends AbstractActivationListener {

	private static IActivationListener fgListener= null;

	public static IActivationListener getInstance() {
		if (fgListener == null) {
			fgListener= new PlanActivationListener();
		}
		return fgListener;
	}

	/**
	 * Private, so getInstance is the only way to obtain a listener; it creates one on the first
	 * call and then reuses it.
	 */
	private PlanActivationListener() {
		// nothing
	}


	protected String getDefaultActionLabel() {
		return SametimeMessages.PlanActivationListener_0;
	}
}
