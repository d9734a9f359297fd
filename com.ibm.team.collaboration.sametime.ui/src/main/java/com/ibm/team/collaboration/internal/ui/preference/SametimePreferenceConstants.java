package com.ibm.team.collaboration.internal.ui.preference;

/**
 * The key string is what the store persists, so renaming it drops saved values.
 */
public final class SametimePreferenceConstants {
	/*
	 * If this preference is set to true, then we will prefer to use the
	 * Sametime Web UI instead of the SWT UI. The default is set to false,
	 * meaning that we will prefer to use the SWT UI instead of the Web UI.
	 */
	public static final String PREFERENCE_PREFER_WEB_UI = "com.ibm.team.collaboration.sametime.ui.prefer.web.ui"; //$NON-NLS-1$

	private SametimePreferenceConstants() {
		// prohibit instantiation
	}
}
