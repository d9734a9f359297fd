/*
 * Stand-in for the chat client's (the host's) mail composer: a plain new-mail window.
 */
package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MailComposer {

	private String fTo = ""; //$NON-NLS-1$

	public MailComposer(Object context) {
	}

	public void setTo(String address) {
		fTo = address;
	}

	/**
	 * Opens a new mail to the address.
	 */
	public void invoke() {
		Shell shell = new Shell(Display.getDefault());
		shell.setText("New Mail"); //$NON-NLS-1$
		shell.setLayout(new FillLayout());
		new Text(shell, SWT.MULTI | SWT.WRAP).setText("To: " + fTo + "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		shell.setSize(480, 240);
		shell.open();
	}
}
