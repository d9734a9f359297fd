package com.ibm.team.collaboration.internal.ui.dnd;

import com.ibm.collaboration.realtime.ui.dnd.ContributedDropTargetListener;
import com.ibm.collaboration.realtime.ui.dnd.TransferOperationContext;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DropTargetAdapter;

/**
 * Base for listeners that drop into a StyledText. Subclasses must return from drop while fContext
 * is null.
 */
abstract class AbstractDropTargetListener extends DropTargetAdapter implements ContributedDropTargetListener {
    
	/**
	 * The context for this operation; <code>null</code> until a call to {@link #setContext(TransferOperationContext)}.
	 */
	protected TransferOperationContext fContext = null;

	public AbstractDropTargetListener() {
	}
	
	/**
     * The preferred context class for this operation provider
     * @return StyledText.class the context class for the listener
     */
    public Class getPreferredContextClass() {
        return StyledText.class;
    }
    
    /**
     * The context supplies the control that drop writes into.
     */
    public void setContext(TransferOperationContext context) {
    	fContext = context;
    }
}
