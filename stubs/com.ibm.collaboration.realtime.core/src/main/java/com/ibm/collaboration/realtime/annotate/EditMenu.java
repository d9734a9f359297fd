/*
 * Stand-in for the chat client's (the host's) annotation API: the chat input's edit menu.
 */
package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class EditMenu {

	private final Menu fMenu;

	/**
	 * Replaces the input's menu with a new one holding Cut, Copy and Paste.
	 */
	public EditMenu(StyledText text) {
		if (text.getMenu() != null) {
			text.getMenu().dispose();
		}
		fMenu = new Menu(text);
		String[] labels = {"Cu&t", "&Copy", "&Paste"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int[] actions = {ST.CUT, ST.COPY, ST.PASTE};
		for (int i = 0; i < labels.length; i++) {
			MenuItem item = new MenuItem(fMenu, SWT.PUSH);
			item.setText(labels[i]);
			int action = actions[i];
			item.addListener(SWT.Selection, e -> text.invokeAction(action));
		}
		text.setMenu(fMenu);
	}

	public Menu getMenu() {
		return fMenu;
	}
}
