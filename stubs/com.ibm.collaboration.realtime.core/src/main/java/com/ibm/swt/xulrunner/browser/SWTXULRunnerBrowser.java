/*
 * Stand-in for the engine that draws the chat client's (the host's) transcript: a text view whose
 * window offers its selection as one DOM range, over the nodes that the view shows.
 */
package com.ibm.swt.xulrunner.browser;

import java.util.function.IntFunction;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Node;

public class SWTXULRunnerBrowser extends StyledText {

	/**
	 * The window of the page, which holds the selection.
	 */
	public final class HTMLWindow {

		public Selection getSelection() {
			return new Selection(SWTXULRunnerBrowser.this.getSelection());
		}
	}

	/**
	 * The selection: always one range, collapsed when no text is selected; the range is the
	 * selection itself.
	 */
	public final class Selection {

		private final Point fRange;

		Selection(Point range) {
			fRange = range;
		}

		public int getRangeCount() {
			return 1;
		}

		public Selection getRangeAt(int index) {
			return this;
		}

		public boolean getCollapsed() {
			return fRange.x == fRange.y;
		}

		public Node getStartContainer() {
			return fNodeAt.apply(fRange.x);
		}

		public Node getEndContainer() {
			return fNodeAt.apply(Math.max(fRange.x, fRange.y - 1));
		}
	}

	private final IntFunction<Node> fNodeAt;

	/**
	 * Creates the view; the function gives the node shown at an offset of its text.
	 */
	public SWTXULRunnerBrowser(Composite parent, int style, IntFunction<Node> nodeAt) {
		super(parent, style);
		fNodeAt = nodeAt;
	}

	public HTMLWindow getHTMLWindow() {
		return new HTMLWindow();
	}
}
