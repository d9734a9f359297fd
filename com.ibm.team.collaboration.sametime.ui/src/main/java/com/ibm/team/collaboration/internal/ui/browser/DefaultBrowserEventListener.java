package com.ibm.team.collaboration.internal.ui.browser;

import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.team.collaboration.common.uri.CollaborationUriUtilities;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;
import com.ibm.team.collaboration.internal.ui.preference.SametimePreferenceConstants;
import com.ibm.team.collaboration.sametime.connection.SametimeConnection;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLAnchorElement;

/**
 * Class to handle anchors in HTML that are in chat text.
 */
public final class DefaultBrowserEventListener extends BrowserListener {

    /**
     * Walks from the event target up through its parents. The nearest anchor wins, and null is
     * returned once the root is passed without finding one.
     */
    private static final HTMLAnchorElement findAnchorElement(Node inTarget) {
        Assert.isNotNull(inTarget);
        HTMLAnchorElement anchor = null;
        // if the target of the event includes an anchor in the chain,
        // show it.
        if (inTarget instanceof HTMLAnchorElement) {
            anchor = (HTMLAnchorElement)inTarget;
        }
        else {
            Node parent = inTarget.getParentNode();
            if (parent != null) {
                anchor = findAnchorElement(parent);
            }
        }
        return anchor;
    }    
            
    /**
     * syncExec waits until the runnable finishes on the UI thread, and the error dialog is modal,
     * so the caller waits until it is closed.
     */
    private static final void openErrorDialog(final String hyperlink) {
        Assert.isNotNull(hyperlink);
        final String message = MessageFormat.format(SametimeMessages.DefaultBrowserEventListener_1,
        		new String[] { hyperlink });
        Display.getDefault().syncExec(
            new Runnable() {
                public void run() {
                    IWorkbenchWindow iwb = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (iwb != null) {
                        // without an active window there is no shell for the dialog
                        MessageDialog.openError(
                            iwb.getShell(),
                            SametimeMessages.DefaultBrowserEventListener_2,
                            message);
                    }
                }
        });
    }
	/**
	 * Checks whether the hyperlink can be opened via a web browser,
	 * which is the case for work item URIs.
	 */
	public static final boolean supportsWebAccess(String uri) {
		Assert.isNotNull(uri);
		return CollaborationUriUtilities.isWorkitemURI(uri);
	}
	
    /**
     * Handle the click on an anchor.  User prefs will determine how the anchor is opened/processed.
     */
    public void handleEvent(Event evt) {
        Assert.isNotNull(evt);
        Object target = evt.getTarget();

        if (target instanceof Node) {
            HTMLAnchorElement anchor = findAnchorElement((Node)target);
            if (anchor != null) {
            	SametimeUIPlugin plugin = SametimeUIPlugin.getInstance();
            	SametimeConnection connection = plugin.getConnection();
                // the user preference decides whether the web UI or the
                // running Jazz client is tried first to open the anchor.
                
                String hyperlink = anchor.getTitle();
                // if there is a child node with a node value, use that rather than the
                // title as the hyperlink
                NodeList nl = anchor.getChildNodes();
                // The first child with a non-empty node value replaces the title. Element children
                // have null node values, so only text-like children count.
                for (int i = 0; i < nl.getLength(); i++) {
                	Node node = nl.item(i);
                	String value = node.getNodeValue();
                	if (value != null && !"".equals(value)) {
                		hyperlink = value;
                		break;
                	}
                }
                
                String uri = anchor.getHref();
                // When the preference is true, work item URIs open on the web first, otherwise the
                // running client is used, else an error is shown. When it is false, the running
                // client comes first, then the web for work item URIs, else an error.
                if (plugin.getPreferenceStore().getBoolean(
                	   SametimePreferenceConstants.PREFERENCE_PREFER_WEB_UI)) {
                   if (DefaultBrowserEventListener.supportsWebAccess(uri))
                       ExplorerWindow.launchBrowser(SametimeMessages.DefaultBrowserEventListener_0, uri);
                   else {
                       if (plugin.isJazzRunning())
                           connection.openHyperlink(uri, "dummy" + System.currentTimeMillis()); //$NON-NLS-1$
                       else {
                    	   openErrorDialog(hyperlink);
                       }
                   }
                } else {
                    if (plugin.isJazzRunning())
                        connection.openHyperlink(uri, "dummy" + System.currentTimeMillis()); //$NON-NLS-1$
                    else {
                        if (DefaultBrowserEventListener.supportsWebAccess(uri))
                            ExplorerWindow.launchBrowser(SametimeMessages.DefaultBrowserEventListener_0, uri);
                        else {
                        	openErrorDialog(hyperlink);
                        }
                    }
                }
              
                // Cancel the default hyperlink processing.
                evt.stopPropagation();
                // This runs for every anchor click, whichever route was taken, including the error
                // case, so the browser never follows the link itself.
                evt.preventDefault();
            }
        }
    }
}
