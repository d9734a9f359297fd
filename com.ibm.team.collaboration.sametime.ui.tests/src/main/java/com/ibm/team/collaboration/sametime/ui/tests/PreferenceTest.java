/*
 * Drives the plug-in's preference page in the host's Preferences dialog. The first pass checks the
 * prefer-web-UI box and presses OK. The second pass reopens the page, restores the defaults and
 * presses OK again. The plug-in's preference store is checked after each pass. Everything runs on
 * the UI thread through Support.ui, and buttons are found in the dialog shell by label or by the
 * OK id.
 */
package com.ibm.team.collaboration.sametime.ui.tests;

import static com.ibm.team.collaboration.sametime.ui.tests.Support.findButton;
import static com.ibm.team.collaboration.sametime.ui.tests.Support.press;
import static com.ibm.team.collaboration.sametime.ui.tests.Support.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;
import com.ibm.team.collaboration.internal.ui.preference.SametimePreferenceConstants;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * The preference "prefer web UI" in the host's Preferences dialog.
 */
class PreferenceTest {

	private static PreferenceDialog open() {
		// Opens the dialog on the page id alone. setBlockOnOpen(false) makes open return at once,
		// so the test can drive the dialog on the same thread.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.ibm.team.collaboration.sametime.ui.preferencePage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static Button okButton(Control control) {
		// JFace dialogs store each button's id as its data, so the OK button is recognised by its
		// id rather than by its label.
		return findButton(control, button -> Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()));
	}

	@Test
	void pageStoresTheBoxAndRestoresItsDefault() {
		IPreferenceStore store = SametimeUIPlugin.getInstance().getPreferenceStore();
		ui(() -> {
			// The default is false, so the first opening must show the box unchecked.
			assertFalse(store.getDefaultBoolean(SametimePreferenceConstants.PREFERENCE_PREFER_WEB_UI));
			PreferenceDialog dialog = open();
			IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
			assertEquals(SametimeMessages.SametimePreferencePage_0, page.getDescription());
			Button box = findButton(dialog.getShell(), SametimeMessages.SametimePreferencePage_1);
			assertFalse(box.getSelection());
			box.setSelection(true);
			press(okButton(dialog.getShell()));
			assertTrue(store.getBoolean(SametimePreferenceConstants.PREFERENCE_PREFER_WEB_UI));

			dialog = open();
			box = findButton(dialog.getShell(), SametimeMessages.SametimePreferencePage_1);
			assertTrue(box.getSelection());
			// The Restore Defaults button is found by the label JFace keeps under the "defaults"
			// key. Pressing it clears the box, and OK then stores false.
			press(findButton(dialog.getShell(), JFaceResources.getString("defaults")));
			assertFalse(box.getSelection());
			press(okButton(dialog.getShell()));
			assertFalse(store.getBoolean(SametimePreferenceConstants.PREFERENCE_PREFER_WEB_UI));
			return null;
		});
	}
}
