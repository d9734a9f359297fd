/*
 * Stand-in for the chat client's (the host's) drag and drop API: registered in plugin.xml, it adds
 * a transfer to the host's drop targets.
 */
package com.ibm.collaboration.realtime.ui.dnd;

import org.eclipse.swt.dnd.Transfer;

public interface TransferProvider {

	Transfer createTransfer();
}
