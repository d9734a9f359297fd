/*
 * Activation listener for build annotations; it only supplies the label of the default menu item
 * that opens the link.
 */
package com.ibm.team.collaboration.internal.ui.annotation.build;

import com.ibm.collaboration.realtime.annotate.IActivationListener;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.annotation.AbstractActivationListener;

public final class BuildActivationListener extends AbstractActivationListener {

	private static IActivationListener fgListener= null;

	/**
	 * Created lazily on the first call and reused afterwards, so every build provider shares one
	 * listener.
	 */
	public static IActivationListener getInstance() {
		if (fgListener == null) {
			fgListener= new BuildActivationListener();
		}
		return fgListener;
	}

	protected String getDefaultActionLabel() {
		return SametimeMessages.BuildActivationListener_0;
	}

}
