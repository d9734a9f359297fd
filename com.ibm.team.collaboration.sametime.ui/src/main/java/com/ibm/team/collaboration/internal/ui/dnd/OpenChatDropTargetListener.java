/*
 * Accepts drags of URI references onto a tree of chat contacts and turns each drop into either a
 * chat or a mail offer. dragEnter and dragOperationChanged allow only the link operation and pick
 * a URI reference data type. drop needs a context set through setContext first, and it reads the
 * partner node under the cursor. A person who can accept chat gets a new message adapter and a new
 * conversation, and the adapter puts the dropped links into the chat input. Anyone else may be
 * offered a mail after a yes/no question.
 */
package com.ibm.team.collaboration.internal.ui.dnd;

import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.MailComposer;
import com.ibm.collaboration.realtime.ui.dnd.ContributedDropTargetListener;
import com.ibm.collaboration.realtime.ui.dnd.TransferOperationContext;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.chat.OpenChatMessageAdapter;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ui.URIReferenceTransfer;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drop Target Listener for a tree.  The contained URIReference is used to
 * create the content of a chat message.  
 */
public final class OpenChatDropTargetListener extends DropTargetAdapter
    implements ContributedDropTargetListener {
    
	/**
	 * The context for this operation; <code>null</code> until a call to {@link #setContext(TransferOperationContext)}.
	 */
    private TransferOperationContext fContext = null;

    public OpenChatDropTargetListener() {
    }
    
    /**
     *  Update the drop target style and data type early (to provide cursor feedback).
     */
    public void dragEnter(DropTargetEvent event) {
        // An unforced drag defaults to link when the source allows it and is refused otherwise.
        // For example, operations COPY|LINK gives LINK, and COPY alone gives NONE.
        if (event.detail == DND.DROP_DEFAULT) {
            if ((event.operations & DND.DROP_LINK) != 0) {
                event.detail = DND.DROP_LINK;
            } else {
                event.detail = DND.DROP_NONE;
            }
        }
        // The first offered type that the URI reference transfer accepts becomes the current type.
        // If none match, currentDataType is left alone and drop ignores the event.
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
        
        // A forced copy or move of URI reference data is turned into NONE, so link is the only
        // operation that can reach drop.
        if (URIReferenceTransfer.getInstance().isSupportedType(event.currentDataType)) {
            if (event.detail != DND.DROP_LINK) {
                event.detail = DND.DROP_NONE;
            }
        }
    }
    
    /**
     * Create a chat message using the drop target
     * @param event
     */
    public void drop(DropTargetEvent event) {
        // With no context there is no control to inspect, so the drop is ignored.
        if (fContext == null) 
            return;
        
        Control control = fContext.getControl();
        
        // check the control
        if (!(control instanceof Tree)) {
        	// Only a tree target is handled. This matches getPreferredContextClass.
        	return;
        }
        
        // check data type
        if (URIReferenceTransfer.getInstance().isSupportedType(event.currentDataType)) {
            // event.item is the tree item under the cursor. A drop on empty space has no TreeItem
            // and does nothing.
            if (event.item instanceof TreeItem) {
                Object data = ((TreeItem) event.item).getData();
                
                // checking whether the data is partner node
                if (data instanceof PartnerNode) {
                	
					Person person = ((PartnerNode) data).getPerson();
					
					// checking whether the person is null
					if (person == null) {
						return;
					}
					
					// The adapter is built before createConversation because its constructor
					// registers it. It is then already listening when the conversation-open
					// message arrives, appends the links, and deregisters itself.
					if (PeopleUtil.canAcceptChat(person)) {
						// Sending the chat message
						new OpenChatMessageAdapter((URIReference[]) event.data);
        	            PeopleUtil.getPeopleService().createConversation(person);
					} else {
						// When the person cannot chat, the full record is looked up by contact and
						// community IDs. A missing record or a null contact ID ends the drop
						// silently.
						PersonInternal personInternal = PeopleUtil.getPerson(
								person.getContactId(), person.getCommunityId());

						if (personInternal != null) {
							String emailAddress = personInternal.getContactId();

							if (emailAddress != null) {
								// The dialog title is a message string unless a running product is
								// defined, in which case the product's name is used.
								String title = SametimeMessages.OpenChatDropTargetListener_1;
								IProduct product = Platform.getProduct();
								
								if (product != null) {
									title = product.getName();
								}
								
								// The question names the person by display name. Only a yes answer
								// opens the mail composer, with the contact ID as the recipient.
								if (MessageDialog
										.openQuestion(
												control.getShell(),
												title,
												MessageFormat
														.format(
																SametimeMessages.OpenChatDropTargetListener_2,
																new String[] { personInternal
																		.getDisplayName() }))) {

									MailComposer composer = new MailComposer(
											null);
									composer.setTo(emailAddress);
									composer.invoke();
								}
							}
						}
					}
				}
			}
        }
    }
    
    /**
     * Tree matches the instanceof check that drop performs on the context control.
     */
    public Class getPreferredContextClass() {
        return Tree.class;
    }
    
    public void setContext(TransferOperationContext context) {
    	fContext = context;
    }
    
    public Transfer getTransfer() {
        return URIReferenceTransfer.getInstance();
    }
    
    /**
     * This returns true as soon as any offered type is a URI reference type. An empty dataTypes
     * array gives false.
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
