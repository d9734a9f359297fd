/*
 * Sets false as the default of the prefer-web-UI preference, so reading that key returns false
 * until a user stores another value.
 */
package com.ibm.team.collaboration.internal.ui.preference;

import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 *
 * Default preference initialiser.
 */
public final class SametimePreferenceInitializer extends AbstractPreferenceInitializer {
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// The store comes from the shared plug-in instance, the same store the preference page
		// reads and writes.
		SametimeUIPlugin uiPlugin = SametimeUIPlugin.getInstance();
		IPreferenceStore store = uiPlugin.getPreferenceStore();
		store.setDefault(SametimePreferenceConstants.PREFERENCE_PREFER_WEB_UI, false);
	}
}
