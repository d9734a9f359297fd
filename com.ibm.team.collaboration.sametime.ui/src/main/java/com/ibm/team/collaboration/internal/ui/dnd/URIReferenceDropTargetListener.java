/*
 * Lets a StyledText chat input take dropped URI references. Drag feedback is limited to the link
 * operation, the same way as in the tree listener. drop needs the context from setContext, and it
 * handles only a URIReference[] payload. It passes each reference to pasteReference and follows
 * each one with a space, then focuses the text. pasteReference writes a plain-text form in
 * multi-person chats or when the release string is "8.5.0", and an annotation otherwise, moving
 * the caret past whatever it added.
 */
package com.ibm.team.collaboration.internal.ui.dnd;

import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;
import com.ibm.collaboration.realtime.util.ProductVersion;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.annotation.AbstractAnnotationProvider;
import com.ibm.team.collaboration.internal.ui.annotation.ArtifactAnnotationRange;
import com.ibm.team.collaboration.internal.ui.annotation.reference.ReferenceAnnotationProvider;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ui.URIReferenceTransfer;

import java.text.MessageFormat;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

/**
 * Implements an {@link ContributedDropTargetListener} capable of accepting
 * {@link URIReferenceTransfer} objects.
 */
public final class URIReferenceDropTargetListener extends AbstractDropTargetListener {
    
    /**
     * Pastes the reference into the StyledText.
     * 
     * @param text the StyledText
     * @param reference the URIReference to paste
     */
    private static void pasteReference(StyledText text, URIReference reference) {
        // Name and details are read once and used by both the plain-text and annotation branches.
        String name = reference.getName();
        String details = reference.getDetails();
        boolean isMultiChat = false;
        
        // isMultiChat stays false unless the cast and handler lookup both succeed.
        try 
        {
        	// A control that is not a StyledTextChatArea throws ClassCastException, and a missing
        	// handler throws NullPointerException; both leave isMultiChat false.
        	isMultiChat = ((StyledTextChatArea) text).getChatWindowHandler().isMultiChat();
        }
        catch (ClassCastException cce)
        {
        	// No action required
        }
        catch (NullPointerException npe)
        {
        	// No action required
        }

		// in a multi chat or on release 8.5.0, insert the name and URL as
		// plain text instead of an annotation
		if (isMultiChat || ProductVersion.getRelease().equals("8.5.0")) { //$NON-NLS-1$
			// The plain form is "(name: uri )". For example, name "Task 7" with URI "u" gives
			// "(Task 7: u )", and the caret moves forward by those 14 characters.
			String insertText = "(" + name + ": " + reference.getURI().toString() + " )"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			text.insert(insertText);
			text.setCaretOffset(text.getCaretOffset() + insertText.length());
		}
		else {
			// The provider helper prepares the range, which is then filled with the URL and
			// details. Its replacement text comes from formatting the URL, details and name into a
			// message pattern.
			ArtifactAnnotationRange annotationRange = AbstractAnnotationProvider
					.setupAnnotationRange(new ArtifactAnnotationRange());
			annotationRange.artifactURL = reference.getURI().toString();
			annotationRange.details = details;

			annotationRange.replacementText = MessageFormat
					.format(
							SametimeMessages.CollaborationReferenceDropTargetListener_0,
							new String[] {
									annotationRange.artifactURL,
									details,
									name
								});
			AnnotationManager manager = AnnotationManager
					.getAnnotationManager(text);
			// Modification is switched off only around insertAnnotation and switched back on right
			// after it.
			manager.disableModify();
			manager.insertAnnotation(ReferenceAnnotationProvider.class, name,
					annotationRange);
			manager.enableModify();
			// The caret moves forward by the length of the name, the label given to
			// insertAnnotation.
			text.setCaretOffset(text.getCaretOffset() + name.length());
		}
    }

    /**
     * Constructor. 
     */
    public URIReferenceDropTargetListener() {
    }
    
    /**
     * Update the drop target style and data type early (to provide cursor feedback).
     */
    public void dragEnter(DropTargetEvent event) {
        if (event.detail == DND.DROP_DEFAULT) {
            if ((event.operations & DND.DROP_LINK) != 0) {
                event.detail = DND.DROP_LINK;
            } else {
                event.detail = DND.DROP_NONE;
            }
        }
        URIReferenceTransfer transfer = URIReferenceTransfer.getInstance();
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
            if ((event.operations & DND.DROP_LINK) != 0) {
                event.detail = DND.DROP_LINK;
            } else {
                event.detail = DND.DROP_NONE;
            }
        }
        
        if (URIReferenceTransfer.getInstance().isSupportedType(event.currentDataType)) {
            if (event.detail != DND.DROP_LINK) {
                event.detail = DND.DROP_NONE;
            }
        }
    }
    
    public void drop(DropTargetEvent event) {
        if (fContext == null) 
            return;

        Control control = fContext.getControl();
        if (control == null || !(control instanceof StyledText))
            return;
        StyledText text = (StyledText) control;
        
        // check data type
        if (URIReferenceTransfer.getInstance().isSupportedType(event.currentDataType)) {
            // Only an array of URI references is pasted, and any other payload is ignored. An
            // empty array inserts nothing but still focuses the text.
            if (event.data instanceof URIReference[]) {
                URIReference[] urirefs = (URIReference[])event.data;
                for (int i = 0; i < urirefs.length; i++) {
                	pasteReference(text, urirefs[i]);
                    // A space separates consecutive references, and the caret steps past it so the
                    // next paste lands after it.
                    text.insert(" "); //$NON-NLS-1$
                    text.setCaretOffset(text.getCaretOffset() + 1);
                }
                // Focus returns to the text so typing can continue after the drop.
                text.setFocus();
            }
        }
    }
    
    public Transfer getTransfer() {
        return URIReferenceTransfer.getInstance();
    }
    
    /**
     * True when any offered type is a URI reference type. An empty dataTypes array gives false.
     */
    public boolean isEnabled(DropTargetEvent event) {
        URIReferenceTransfer transfer = URIReferenceTransfer.getInstance();
        for (int i = 0; i < event.dataTypes.length; i++) {
            if (transfer.isSupportedType(event.dataTypes[i])) {
                return true;
            }
        }
        
        return false;
    }
}
