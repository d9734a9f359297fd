/*
 * Stand-in for the chat client's (the host's) drag and drop API: registered in plugin.xml, it gets
 * the drag events of the controls of its context class while it is enabled.
 */
package com.ibm.collaboration.realtime.ui.dnd;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;

public interface ContributedDropTargetListener extends DropTargetListener {

	Class getPreferredContextClass();

	void setContext(TransferOperationContext context);

	Transfer getTransfer();

	boolean isEnabled(DropTargetEvent event);
}
