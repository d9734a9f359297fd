/*
 * Stand-in for the chat client's (the host's) contact list: a tree of the contacts, each item
 * holding a PartnerNode. A double-click opens a chat; drops go to the registered drop target
 * listeners.
 */
package com.ibm.collaboration.realtime.host;

import com.ibm.collaboration.realtime.buddylist.BuddyListService;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.dnd.ContributedDropTarget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;

public class ContactsView extends ViewPart {

	public static final String ID = "com.ibm.collaboration.realtime.host.contacts"; //$NON-NLS-1$

	private Tree fTree;

	public void createPartControl(Composite parent) {
		fTree = new Tree(parent, SWT.SINGLE);
		try {
			for (Person person : ((BuddyListService) ServiceHub.getService(BuddyListService.SERVICE_TYPE)).getBuddyList().getAllPersons(true)) {
				TreeItem item = new TreeItem(fTree, SWT.NONE);
				item.setText(person.toString());
				item.setData(new PartnerNode(person));
			}
		} catch (ServiceException e) {
			throw new IllegalStateException(e);
		}
		fTree.addListener(SWT.DefaultSelection, e -> PeopleUtil.getPeopleService().createConversation(((PartnerNode) e.item.getData()).getPerson()));
		ContributedDropTarget.install(fTree);
	}

	public Tree getTree() {
		return fTree;
	}

	public void setFocus() {
		fTree.setFocus();
	}
}
