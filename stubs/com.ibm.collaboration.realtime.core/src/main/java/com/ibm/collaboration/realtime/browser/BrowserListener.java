/*
 * Stand-in for the chat client's (the host's) transcript API: a DOM event listener registered in
 * plugin.xml, handed the transcript it listens to.
 */
package com.ibm.collaboration.realtime.browser;

import org.w3c.dom.events.EventListener;

public abstract class BrowserListener implements EventListener {

	private Browser fBrowser;

	public Browser getBrowser() {
		return fBrowser;
	}

	void setBrowser(Browser browser) {
		fBrowser = browser;
	}
}
