/*
 * Lets a StyledText take plain-text drops, replacing its current selection with the dropped
 * string. dragEnter and dragOperationChanged default the operation to copy and refuse any other
 * operation for text data. drop depends on the context that setContext stores in the abstract
 * base, whose preferred context class is StyledText.
 */
package com.ibm.team.collaboration.internal.ui.dnd;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public final class TextDropTargetListener extends AbstractDropTargetListener {

    /**
     * Provides copy as default action if supported. Update the drop target style and data type
     * early (to provide cursor feedback).
     */
    public void dragEnter(DropTargetEvent event) {
        // An unforced drag becomes copy when the source allows it and NONE otherwise.
        if (event.detail == DND.DROP_DEFAULT) {
            if ((event.operations & DND.DROP_COPY) != 0) {
                event.detail = DND.DROP_COPY;
            } else {
                event.detail = DND.DROP_NONE;
            }
        }
        // The first offered text type becomes the current type, so drop's isSupportedType check
        // passes.
        TextTransfer transfer = TextTransfer.getInstance();
        for (int i = 0; i < event.dataTypes.length; i++) {
            if (transfer.isSupportedType(event.dataTypes[i])) {
                event.currentDataType = event.dataTypes[i];
                break;
            }

        }

    }

    /**
     * Update the drop target style and data type when the drag operation changes.
     */
    public void dragOperationChanged(DropTargetEvent event) {
        if (event.detail == DND.DROP_DEFAULT) {
            if ((event.operations & DND.DROP_COPY) != 0) {
                event.detail = DND.DROP_COPY;
            } else {
                event.detail = DND.DROP_NONE;
            }
        }

        // A forced move or link of text data is refused, so only copy reaches drop.
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
            if (event.detail != DND.DROP_COPY) {
                event.detail = DND.DROP_NONE;
            }
        }
    }

    public void drop(DropTargetEvent event) {
        if (fContext == null) 
            return;

        Control control = fContext.getControl();
        // A null or non-StyledText control ends the drop before the cast.
        if (control == null || !(control instanceof StyledText))
            return;
        StyledText text = (StyledText) control;

        // check data type
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
            // x holds the selection offset and y its length. For example, x=4 and y=3 replaces
            // characters 4 to 6 with the dropped text, and a zero length inserts at that offset.
            Point selection = text.getSelectionRange();
            text.replaceTextRange(selection.x, selection.y, (String) event.data);
        }
    }

    public Transfer getTransfer() {
        return TextTransfer.getInstance();
    }

    /**
     * True when any offered type is text. An empty dataTypes array gives false.
     */
    public boolean isEnabled(DropTargetEvent event) {
        TextTransfer transfer = TextTransfer.getInstance();
        for (int i = 0; i < event.dataTypes.length; i++) {
            if (transfer.isSupportedType(event.dataTypes[i])) {
                return true;
            }
        }

        return false;
    }
}
