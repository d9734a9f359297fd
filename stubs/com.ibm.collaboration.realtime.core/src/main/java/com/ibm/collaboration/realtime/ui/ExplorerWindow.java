/*
 * Stand-in for the chat client's (the host's) browser window: a plain window that shows the title
 * and the URI it was asked to open.
 */
package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class ExplorerWindow {

	public static void launchBrowser(String title, String uri) {
		Display.getDefault().syncExec(() -> {
			Shell shell = new Shell(Display.getDefault());
			shell.setText(title);
			shell.setLayout(new FillLayout());
			new Text(shell, SWT.READ_ONLY | SWT.WRAP).setText(uri);
			shell.setSize(480, 120);
			shell.open();
		});
	}

	private ExplorerWindow() {
	}
}
