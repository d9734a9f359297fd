/*
 * Shows one check box bound to the prefer-web-UI boolean in the plug-in's preference store. The
 * constructor attaches the store, createContents sets the box from the stored value,
 * performDefaults clears the box, and performOk writes the box state back to the store.
 */
package com.ibm.team.collaboration.internal.ui.preference;

import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * @see SametimePreferenceConstants
 */
public final class SametimePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/*
	 * The preference button.
	 */
	private Button fButton = null;

	/**
	 * Default constructor of the preference page.
	 */
	public SametimePreferencePage() {
		super();
		SametimeUIPlugin uiPlugin = SametimeUIPlugin.getInstance();
		// The store must be set here, before createContents runs, because createContents reads the
		// current value through getPreferenceStore().
		setPreferenceStore(uiPlugin.getPreferenceStore());
		setDescription(SametimeMessages.SametimePreferencePage_0);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		fButton = new Button(composite, SWT.CHECK);
		fButton.setText(SametimeMessages.SametimePreferencePage_1);
		fButton.setSelection(getPreferenceStore().getBoolean(SametimePreferenceConstants.PREFERENCE_PREFER_WEB_UI));

		return composite;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		super.performDefaults();
		// Clearing the box matches the false default set by the preference initializer; the store
		// itself keeps its value until performOk writes it.
		fButton.setSelection(false);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// This needs createContents to have created fButton first; returning true lets the dialog
		// accept the change.
		getPreferenceStore().setValue(SametimePreferenceConstants.PREFERENCE_PREFER_WEB_UI, fButton.getSelection());
		return true;
	}
}
