package com.ibm.team.collaboration.internal.ui.dnd;

import com.ibm.collaboration.realtime.ui.dnd.TransferProvider;

import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * A provider for text (string) transfers.  Provides a {@link TextTransfer}
 * instance for information on supported transfers.
 */
public final class TextTransferProvider implements TransferProvider {

    /**
     * Create a new text Transfer object.
     * <p>
     * @return an instance of TextTransfer
     */
    public Transfer createTransfer() {
        // Returns the shared TextTransfer singleton; every call yields the same instance.
        return TextTransfer.getInstance();
    }

}
