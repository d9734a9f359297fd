/*
 * Stand-in for the chat client's (the host's) drag and drop API: the control a drop is on.
 */
package com.ibm.collaboration.realtime.ui.dnd;

import org.eclipse.swt.widgets.Control;

public class TransferOperationContext {

	private final Control fControl;

	public TransferOperationContext(Control control) {
		fControl = control;
	}

	public Control getControl() {
		return fControl;
	}
}
