/*
 * Stand-in for the chat client's (the host's) chat transcript: an HTML DOM (Xerces) shown as plain
 * text with its links drawn as links, in a view that offers its selection as a DOM range. A click
 * on a link dispatches a DOM click event at the anchor to the registered click listeners whose
 * enablement holds, and opens the link in the browser window unless one of them prevented it. The
 * context menu offers the registered actions whose enablement holds for the node under the mouse.
 */
package com.ibm.collaboration.realtime.browser;

import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.swt.xulrunner.browser.SWTXULRunnerBrowser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.html.dom.HTMLDocumentImpl;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jsoup.parser.Parser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLDocument;

public class Browser {

	private static final String EXTENSION_POINT = "com.ibm.collaboration.realtime.core.browserListeners"; //$NON-NLS-1$
	/**
	 * An anchor, its attributes in group 1 and its HTML content in group 2, or a line break.
	 */
	public static final Pattern TAG = Pattern.compile("<a\\s([^>]*)>(.*?)</a>|<br/>", Pattern.DOTALL); //$NON-NLS-1$
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\""); //$NON-NLS-1$

	/**
	 * Escapes text for HTML; line ends become breaks.
	 */
	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
	}

	/**
	 * Decodes the character references of HTML text.
	 */
	public static String unescape(String html) {
		return Parser.unescapeEntities(html, false);
	}

	/**
	 * Dispatches an event of the type at the target, to the listeners; Xerces answers true when one
	 * of them prevented the default.
	 */
	private static boolean dispatch(Node target, String type, List<BrowserListener> listeners) {
		Event event = ((DocumentEvent) target.getOwnerDocument()).createEvent("Events"); //$NON-NLS-1$
		event.initEvent(type, true, true);
		EventTarget eventTarget = (EventTarget) target;
		listeners.forEach(listener -> eventTarget.addEventListener(type, listener, false));
		try {
			return eventTarget.dispatchEvent(event);
		} finally {
			listeners.forEach(listener -> eventTarget.removeEventListener(type, listener, false));
		}
	}

	public static Class<?> getRealBrowserClass() {
		return SWTXULRunnerBrowser.class;
	}

	private final HTMLDocument fDocument = new HTMLDocumentImpl();
	private final StyledText fView;
	private final List<IConfigurationElement> fElements = new ArrayList<>();
	private final List<BrowserListener> fListeners = new ArrayList<>();
	/**
	 * Each text node shown, at the offset where it starts in the view.
	 */
	private final List<Node> fShownNodes = new ArrayList<>();
	private final List<Integer> fShownOffsets = new ArrayList<>();

	public Browser(Composite parent) {
		// a line end belongs to the text node before it
		fView = new SWTXULRunnerBrowser(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY, offset -> {
			Node node = null;
			for (int i = offset; node == null && i >= 0; i--) {
				node = getNodeAt(i);
			}
			return node == null ? fDocument.getBody() : node;
		});
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			try {
				BrowserListener listener = (BrowserListener) element.createExecutableExtension("class"); //$NON-NLS-1$
				listener.setBrowser(this);
				fElements.add(element);
				fListeners.add(listener);
			} catch (CoreException e) {
				Platform.getLog(Browser.class).log(e.getStatus());
			}
		}
		fView.addListener(SWT.MouseUp, e -> {
			Node node = getNodeAt(fView.getOffsetAtPoint(new Point(e.x, e.y)));
			while (e.button == 1 && node != null && !(node instanceof HTMLAnchorElement)) {
				node = node.getParentNode();
			}
			if (node != null) {
				click((HTMLAnchorElement) node);
			}
		});
		fView.setMenu(new Menu(fView));
		fView.addListener(SWT.MenuDetect, e -> {
			for (MenuItem item : fView.getMenu().getItems()) {
				item.dispose();
			}
			Node node = getNodeAt(fView.getOffsetAtPoint(fView.toControl(e.x, e.y)));
			Node target = node == null ? fDocument.getBody() : node;
			for (BrowserListener listener : getEnabledListeners("contextAction", target)) { //$NON-NLS-1$
				MenuItem item = new MenuItem(fView.getMenu(), SWT.PUSH);
				item.setText(fElements.get(fListeners.indexOf(listener)).getAttribute("label")); //$NON-NLS-1$
				item.addListener(SWT.Selection, s -> dispatch(target, "contextmenu", List.of(listener))); //$NON-NLS-1$
			}
		});
	}

	public Document getDocument() {
		return fDocument;
	}

	public Composite getRealBrowser() {
		return fView;
	}

	/**
	 * Dispatches a click at the anchor; unless a listener prevented it, opens the link in the
	 * browser window.
	 */
	public void click(HTMLAnchorElement anchor) {
		if (!dispatch(anchor, "click", getEnabledListeners("clickListener", anchor))) { //$NON-NLS-1$ //$NON-NLS-2$
			ExplorerWindow.launchBrowser(anchor.getTitle(), anchor.getHref());
		}
	}

	/**
	 * The listeners of the kind whose enablement holds with the node as the default variable.
	 */
	private List<BrowserListener> getEnabledListeners(String kind, Node node) {
		List<BrowserListener> result = new ArrayList<>();
		for (int i = 0; i < fElements.size(); i++) {
			IConfigurationElement element = fElements.get(i);
			IConfigurationElement[] enablement = element.getChildren("enablement"); //$NON-NLS-1$
			try {
				if (element.getName().equals(kind) && (enablement.length == 0
						|| ExpressionConverter.getDefault().perform(enablement[0]).evaluate(new EvaluationContext(null, node)) == EvaluationResult.TRUE)) {
					result.add(fListeners.get(i));
				}
			} catch (CoreException e) {
				Platform.getLog(Browser.class).log(e.getStatus());
			}
		}
		return result;
	}

	/**
	 * Adds a message block: a time, the author titled "name [id]", and the content parsed from
	 * the HTML (text, line breaks and anchors).
	 */
	public void appendMessage(String name, String id, String html) {
		Element block = fDocument.createElement("div"); //$NON-NLS-1$
		block.setAttribute("class", "messageBlock"); //$NON-NLS-1$ //$NON-NLS-2$
		Element time = fDocument.createElement("span"); //$NON-NLS-1$
		time.appendChild(fDocument.createTextNode(new SimpleDateFormat("HH:mm ").format(new Date()))); //$NON-NLS-1$
		Element author = fDocument.createElement("span"); //$NON-NLS-1$
		author.setAttribute("title", name + " [" + id + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		author.appendChild(fDocument.createTextNode(name + ": ")); //$NON-NLS-1$
		Element content = fDocument.createElement("span"); //$NON-NLS-1$
		Matcher tag = TAG.matcher(html);
		int end = 0;
		while (tag.find()) {
			content.appendChild(fDocument.createTextNode(unescape(html.substring(end, tag.start()))));
			if (tag.group(1) == null) {
				content.appendChild(fDocument.createElement("br")); //$NON-NLS-1$
			} else {
				Element anchor = fDocument.createElement("a"); //$NON-NLS-1$
				Matcher attribute = ATTRIBUTE.matcher(tag.group(1));
				while (attribute.find()) {
					anchor.setAttribute(attribute.group(1), unescape(attribute.group(2)));
				}
				anchor.appendChild(fDocument.createTextNode(unescape(tag.group(2))));
				content.appendChild(anchor);
			}
			end = tag.end();
		}
		content.appendChild(fDocument.createTextNode(unescape(html.substring(end))));
		block.appendChild(time);
		block.appendChild(author);
		block.appendChild(content);
		fDocument.getBody().appendChild(block);
		render();
	}

	/**
	 * Shows the text of the document, a line for each block and break, its links drawn as links.
	 */
	private void render() {
		StringBuilder text = new StringBuilder();
		List<StyleRange> styles = new ArrayList<>();
		fShownNodes.clear();
		fShownOffsets.clear();
		render(fDocument.getBody(), text, styles);
		fView.setText(text.toString());
		fView.setStyleRanges(styles.toArray(new StyleRange[0]));
	}

	private void render(Node node, StringBuilder text, List<StyleRange> styles) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			fShownNodes.add(node);
			fShownOffsets.add(text.length());
			text.append(node.getNodeValue());
			return;
		}
		int start = text.length();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			render(child, text, styles);
		}
		if (node instanceof HTMLAnchorElement) {
			StyleRange link = new StyleRange(start, text.length() - start, fView.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND), null);
			link.underline = true;
			link.underlineStyle = SWT.UNDERLINE_LINK;
			styles.add(link);
		} else if ("BR".equalsIgnoreCase(node.getNodeName()) || "DIV".equalsIgnoreCase(node.getNodeName())) { //$NON-NLS-1$ //$NON-NLS-2$
			text.append('\n');
		}
	}

	/**
	 * The text node shown at the offset, or null.
	 */
	private Node getNodeAt(int offset) {
		for (int i = fShownNodes.size() - 1; i >= 0 && offset >= 0; i--) {
			if (fShownOffsets.get(i) <= offset) {
				return offset < fShownOffsets.get(i) + fShownNodes.get(i).getNodeValue().length() ? fShownNodes.get(i) : null;
			}
		}
		return null;
	}
}
