/*
 * Builds a work item comment from chat history: it collects elements whose class is "messageBlock"
 * and, when a XULRunner browser has exactly one non-collapsed selection, keeps only the blocks
 * from the one holding the selection start through the one holding its end. Each kept block is
 * rendered as HTML with the author linked to a buddy-list contact when one has that display name.
 * The distinct authors and the rendered messages are formatted into one text and opened as a work
 * item comment URI through the plugin's connection. Any failure while reading the selection falls
 * back to all blocks, and blocks are matched by structure through isEqualNode rather than by
 * identity.
 */
package com.ibm.team.collaboration.internal.ui.browser;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.team.collaboration.common.uri.CollaborationUriUtilities;
import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;

/**
 * Browser listener that collects the chat message blocks of the current
 * selection (or all message blocks if there is no selection) and opens
 * them as a work item comment.
 */
public final class CommentWorkItemBrowserEventListener extends BrowserListener {

    /**
     * Selection lookup by reflection is attempted only when the real browser control has this
     * exact class name; a null control counts as not XULRunner.
     */
    private static boolean isXULRunner(Browser browser) {
        Assert.isNotNull(browser);
        Composite browserControl = browser.getRealBrowser();
        if (browserControl != null) {
            return browserControl.getClass().getName().equals(
                    "com.ibm.swt.xulrunner.browser.SWTXULRunnerBrowser");//$NON-NLS-1$
        }
        return false;
    }

    // extracts all of the message blocks under the specified given dom tree
    // node
    private void findChildMessageBlocks(Node node, List messageBlocks) {
        // Collects blocks depth-first in document order and does not descend into a block once
        // found, so a block nested inside another is not collected separately.
        if (isMessageBlock(node)) {
            messageBlocks.add(node);
            return;
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i)
            findChildMessageBlocks(children.item(i), messageBlocks);
    }

    /**
     * Walks up the ancestors; null means the selection container lies outside every message block.
     */
    private Node findParentMessageBlock(Node node) {
        if (isMessageBlock(node))
            return node;
        if (node.getParentNode() != null)
            return findParentMessageBlock(node.getParentNode());
        return null;
    }

    /**
     * Expects child 1 to carry a title such as "Name [x]", which yields "Name"; a title without the
     * suffix is the name. A missing child or attribute raises NullPointerException, which
     * handleEvent catches per block.
     */
    private String getMessageBlockAuthor(Node messageBlock) {
        String name;
        NodeList children = messageBlock.getChildNodes();
        Node author = children.item(1);
        Attr authorAttr = (Attr) author.getAttributes().getNamedItem("title"); //$NON-NLS-1$
        name = authorAttr.getValue();
        // we don't need the appended id
        int suffix = name.indexOf(" ["); //$NON-NLS-1$
        if (suffix >= 0)
            name = name.substring(0, suffix);
        return name;
    }

    /**
     * Child 2 of the block is taken as the message text; exceptions from malformed blocks
     * propagate to handleEvent, which skips that block.
     */
    private String getMessageBlockHTMLContents(Map buddyMap, Node messageBlock) {
        String author = getMessageBlockAuthor(messageBlock);

        String msgText = getMessageTextContents(messageBlock.getChildNodes().item(2));

        String messageHTML = MessageFormat.format(SametimeMessages.CommentWorkItemBrowserEventListener_0, new String[] {
                hyperlinkName(buddyMap, author), msgText });

        return messageHTML;
    }

    private String getMessageTextContents(Node msgText) {
        // Text is XML-escaped; an anchor with an href is rebuilt with its escaped href, while any
        // other element adds only its children's text, so "<b>hi</b>" becomes "hi".
        if (msgText instanceof CharacterData)
            return SametimeUIPlugin.escapeXML(((CharacterData) msgText).getData());

        // support for preserving hyperlinks
        StringBuffer result = new StringBuffer(512);
        String postscript = null;
        if (msgText.getNodeName().equalsIgnoreCase("a")) { //$NON-NLS-1$
            Attr linkAttr = (Attr) msgText.getAttributes().getNamedItem("href"); //$NON-NLS-1$

            // if attr is null we leave the link in but just include whatever
            // contents it had so that users can still know something linked
            // to where even though it is broken
            if (linkAttr != null) {
                result.append("<a href=\""); //$NON-NLS-1$
                result.append(SametimeUIPlugin.escapeXML(linkAttr.getValue()));
                result.append("\">"); //$NON-NLS-1$
                postscript = "</a>"; //$NON-NLS-1$
            }
        }

        NodeList children = msgText.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i)
            result.append(getMessageTextContents(children.item(i)));
        if (postscript != null)
            result.append(postscript);
        return result.toString();
    }

    public void handleEvent(Event evt) {

        Node startNode = null;
        Node endNode = null;

        // determine the current selection if possible
        Browser browser = getBrowser();
        if (isXULRunner(browser)) { // otherwise startNode and endNode properly default to null
            try {

                // The window, selection and range are reached by reflection, so a missing method
                // or a null result raises an exception that is caught below and leaves both nodes
                // null.
                Method getHTMLWindow = Browser.getRealBrowserClass().getMethod("getHTMLWindow"); //$NON-NLS-1$
                Object jWindow = getHTMLWindow.invoke(browser.getRealBrowser());

                Method getSelection = jWindow.getClass().getMethod("getSelection"); //$NON-NLS-1$
                Object jSelection = getSelection.invoke(jWindow);

                Method getRangeCount = jSelection.getClass().getMethod("getRangeCount"); //$NON-NLS-1$
                Object rangeCount = getRangeCount.invoke(jSelection);

                if (rangeCount instanceof Integer) {
                    int count = ((Integer) rangeCount).intValue();
                    // Only exactly one range is used; zero or several ranges fall back to all
                    // message blocks.
                    if (count == 1) {
                        Method getRangeAt = jSelection.getClass().getMethod("getRangeAt",//$NON-NLS-1$
                                new Class[] { int.class });
                        Object jRange = getRangeAt.invoke(jSelection, new Object [] {new Integer(0)});
                        Class jRangeClass = jRange.getClass();

                        // determine if this is a degenerate range and ignore if it is
                        Method getCollapsed = jRangeClass.getMethod("getCollapsed"); //$NON-NLS-1$
                        Object collapsed = getCollapsed.invoke(jRange);
                        // A collapsed range is only a caret position, so it is ignored and the
                        // whole history is used.
                        if (collapsed instanceof Boolean && (! ((Boolean)collapsed).booleanValue())) {
                            // it's good, now determine start and end nodes
                            Method getStartContainer = jRangeClass.getMethod("getStartContainer"); //$NON-NLS-1$
                            Method getEndContainer = jRangeClass.getMethod("getEndContainer"); //$NON-NLS-1$
                            Object startContainer = getStartContainer.invoke(jRange);
                            Object endContainer = getEndContainer.invoke(jRange);

                            // If either container has no enclosing block its node stays null: a
                            // null start means collecting from the first block, and a null end
                            // means collecting to the last.
                            if (startContainer instanceof Node && endContainer instanceof Node) {
                                startNode = findParentMessageBlock((Node)startContainer);
                                endNode = findParentMessageBlock((Node)endContainer);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // selection could not be determined; use all message blocks
            }
        }

        Document doc = browser.getDocument();
        List messageBlocks = new ArrayList(5);
        findChildMessageBlocks(doc, messageBlocks);
        // With no message blocks in the document nothing is opened.
        if (messageBlocks.size() == 0)
            return;

        Map buddyMap = new HashMap();
        try {
            // Maps display names to people so author names can be linked; a later person with the
            // same display name replaces an earlier one, and a service failure is logged and
            // aborts the command.
            BuddyListService bls = (BuddyListService) ServiceHub.getService(BuddyListService.SERVICE_TYPE);
            BuddyList buddies = bls.getBuddyList();
            Person[] persons = buddies.getAllPersons(true);

            for (int i = 0; i < persons.length; i++)
                buddyMap.put(persons[i].getDisplayName(), persons[i]);
        } catch (ServiceException e) {
            SametimeUIPlugin.getInstance().log(e);
            return;
        }

        // Collection starts immediately when there is no start node; otherwise it starts at the
        // first block structurally equal to startNode, which may be an earlier block with
        // identical content.
        boolean active = startNode == null;
        StringBuffer html = new StringBuffer();
        Set authors = new HashSet();
        Iterator msgIt = messageBlocks.iterator();
        while (msgIt.hasNext()) {
            Node msg = (Node) msgIt.next();
            if (!active) {
                if (isEqualNode(msg,startNode))
                    active = true;
            }
            if (active) {
                try {
                    authors.add(getMessageBlockAuthor(msg));
                    html.append(getMessageBlockHTMLContents(buddyMap, msg) + "<br/>"); //$NON-NLS-1$
                } catch (NullPointerException npe) {
                    // malformed message block; skip it
                } catch (ClassCastException cce) {
                    // malformed message block; skip it
                }
                // The check runs after the block is appended, so the end block is included; with
                // one block selected, start and end match the same block and only that block is
                // used.
                if (endNode!=null)
                    if (isEqualNode(msg,endNode))
                        break;
            }
        }

        // Nothing is opened when no block rendered, for example when every kept block was
        // malformed.
        if (html.length() == 0)
            return;

        // create a single author string by hyperlinking each name delimited by commas
        // as appropriate
        StringBuffer authorString = new StringBuffer();
        boolean first = true;
        // Authors come from a HashSet, so each appears once in an unspecified order, giving a
        // string such as "A, B".
        Iterator authIt = authors.iterator();
        while (authIt.hasNext()) {
            if (!first)
                authorString.append(", "); //$NON-NLS-1$
            else
                first = false;
            authorString.append(hyperlinkName(buddyMap,(String)authIt.next()));
        }
       // Authors and messages are formatted into one pattern, wrapped in a work item comment URI,
       // and opened with a name made unique by the current time in milliseconds.
       SametimeUIPlugin.getInstance().getConnection().openHyperlink(
        		CollaborationUriUtilities.createWorkItemCommentURI(MessageFormat.format(SametimeMessages.CommentWorkItemBrowserEventListener_1,
                        new String[] { authorString.toString(), html.toString() })).toString(),
                "dummy" + System.currentTimeMillis()); //$NON-NLS-1$
    }

    /**
     * The name is always XML-escaped, and it is wrapped in a mailto link with the contact id only
     * when the buddy map holds that exact display name.
     */
    private String hyperlinkName(Map buddyMap, String name) {
        Person buddy = (Person)buddyMap.get(name);
        String escapedName = SametimeUIPlugin.escapeXML(name);
        if (buddy!=null)
            return "<a href=\"mailto:"+buddy.getContactId()+"\">"+escapedName+"</a>"; //$NON-NLS-1$ //$NON-NLS-2$
        return escapedName;
    }

    /**
     * Structural equality: node type and name must match, character data is compared by content,
     * and otherwise children are compared pairwise and recursively; attributes are not compared.
     */
    private boolean isEqualNode(Node a, Node b) {
        if (a.getNodeType()!=b.getNodeType())
            return false;
        if (!isEqualString(a.getNodeName(),b.getNodeName()))
            return false;
        if (a instanceof CharacterData) {
            CharacterData acd = (CharacterData) a;
            CharacterData bcd = (CharacterData) b;
            return acd.getData().equals(bcd.getData());
        }

        NodeList aChildren = a.getChildNodes();
        NodeList bChildren = b.getChildNodes();
        if (aChildren.getLength()!=bChildren.getLength())
            return false;
        for (int i=0; i<aChildren.getLength(); ++i)
            if (!isEqualNode(aChildren.item(i),bChildren.item(i)))
                return false;
        return true;
    }

    private boolean isEqualString(String a, String b) {
        // Two nulls are equal and a single null is unequal, so node names can be compared without
        // a null check.
        if (a==null)
            if(b==null)
                return true;
            else
                return false;
        return a.equals(b);
    }

    /**
     * Only an exact class value of "messageBlock" matches, so a class list with extra names does
     * not; nodes without attributes, such as text or the document, are never blocks.
     */
    private boolean isMessageBlock(Node node) {
        final String MESSAGE_BLOCK_CLASS = "messageBlock"; //$NON-NLS-1$
        NamedNodeMap nodemap = node.getAttributes();
        if (nodemap != null) {
            Node classNode = nodemap.getNamedItem("class"); //$NON-NLS-1$
            if (classNode instanceof Attr)
                if (((Attr) classNode).getValue().equals(MESSAGE_BLOCK_CLASS))
                    return true;
        }
        return false;
    }
}
