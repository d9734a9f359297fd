/*
 * Shows a popup menu when a user activates an artifact annotation in a styled text area. activated
 * reads the annotation's style and acts only when it is an ArtifactAnnotationRange with a URL. In
 * that case it builds an edit menu and puts a default item on top that opens the URL through the
 * plugin connection. It then lets subclasses add items through fillPopupMenu and shows the menu.
 * Subclasses supply the default item's label.
 */
package com.ibm.team.collaboration.internal.ui.annotation;

import com.ibm.collaboration.realtime.annotate.ActivationEvent;
import com.ibm.collaboration.realtime.annotate.EditMenu;
import com.ibm.collaboration.realtime.annotate.IActivationListener;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public abstract class AbstractActivationListener implements IActivationListener {
	
	public final void activated(ActivationEvent event) {
		Assert.isNotNull(event);
		
		IAnnotationProperties annotationProperties = event.annotation;
		StyleRange style = annotationProperties.getStyle();
		if (style instanceof ArtifactAnnotationRange) {
			final ArtifactAnnotationRange annotation= (ArtifactAnnotationRange) style;
	
			if (annotation.artifactURL != null) {
				// Fallback conversation id, kept only when the event source is not a
				// StyledTextChatArea or its chat window handler is null.
				String conversationId = "dummy" + System.currentTimeMillis();
				
				Object source = event.getSource();
				if (source instanceof StyledTextChatArea) {
					StyledTextChatArea editChatArea = (StyledTextChatArea) source;
					ChatWindowHandler cwh = editChatArea.getChatWindowHandler();
					if (cwh != null) {
						conversationId = cwh.getConversationId();
					}
				}
	
				final EditMenu menu = new EditMenu(annotationProperties.getStyledText());
				Menu popup = menu.getMenu();
				
				// Both items are inserted at index 0, so the later cascade item ends up first and
				// the separator second, above the edit menu's own items.
				MenuItem item=new MenuItem(popup, SWT.SEPARATOR, 0);
				
				item=new MenuItem(popup, SWT.CASCADE, 0);
				item.setText(getDefaultActionLabel());
				// A final copy is needed because the anonymous listener below can only capture
				// final locals.
				final String finalId = conversationId;
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						Assert.isNotNull(e);
						
						SametimeUIPlugin.getInstance().getConnection().openHyperlink(annotation.artifactURL, finalId);
					}
				});
	
				// Subclass items are added before setVisible, so they appear in the same popup as
				// the default item.
				fillPopupMenu(popup, annotation.artifactURL);
				
				popup.setVisible(true);
			}
		}
	}
	
	protected abstract String getDefaultActionLabel();
	
	/**
	 * The default adds nothing and only checks its arguments; from activated both are non-null,
	 * since the URL was checked before the menu was built.
	 */
	protected void fillPopupMenu(Menu menu, String artifactURL) {
		Assert.isNotNull(menu);
		Assert.isNotNull(artifactURL);
		
	}
	
}
