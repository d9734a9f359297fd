package com.ibm.team.collaboration.internal.ui.dnd;

import com.ibm.collaboration.realtime.ui.dnd.TransferProvider;
import com.ibm.team.foundation.ui.URIReferenceTransfer;

import org.eclipse.swt.dnd.Transfer;

/**
 * A provider for {@link URIReferenceTransfer}s.
 */
public final class URIReferenceTransferProvider implements TransferProvider {

    /**
     * Create a new URI reference Transfer object.
     * <p>
     * @return an instance of URIReferenceTransfer
     */
    public Transfer createTransfer() {
        // Supplies the transfer type that the URI reference drop listeners also use to match
        // dropped data.
        return URIReferenceTransfer.getInstance();
    }

}
