package com.ibm.team.collaboration.internal.ui;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.team.collaboration.internal.ui.browser.DefaultBrowserEventListener;
import com.ibm.team.collaboration.sametime.connection.ISametimeConnectionListener;
import com.ibm.team.collaboration.sametime.connection.SametimeConnection;

import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * 
 * Entry point for the Sametime integration. Manages the Sametime connection.
 * 
 */
public final class SametimeUIPlugin extends AbstractUIPlugin {
	
	/**
	 * 
	 * Simple listener for the Sametime connection. A ping is sent out every second. 
	 * 
	 *
	 */
	private final class SametimeConnectionListener extends TimerTask implements ISametimeConnectionListener {
		/**
		 * Zero means no answer yet. isJazzRunning reports true only within 2000 ms of this stamp.
		 */
		private long fLastPing = 0L;
		private Timer fTimer = null;
		
		/**
		 * Stamps fLastPing so isJazzRunning is true right after connecting. Any earlier timer is
		 * cancelled so only one sends pings. The daemon timer does not keep the JVM alive.
		 */
		public void connected() {
			fLastPing = System.currentTimeMillis();
			if (fTimer != null) {
				fTimer.cancel();
			}
			fTimer = new Timer(true);
			// a TimerTask can only be scheduled once, so each timer gets its own task
			fTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					SametimeConnectionListener.this.run();
				}
			}, 0L, 1000L);
		}
		
		public void contactsRetrieved(String group, String[] userIds) {
			// empty
		}
		
		public void disconnected() {
			// Resetting to zero makes isJazzRunning false at once.
			fLastPing = 0L;
			if (fTimer != null) {
				fTimer.cancel();
				fTimer = null;
			}
		}
		
		/**
		 * Prefers the active workbench window's shell over the chat window's shell. Returns null
		 * when neither exists.
		 */
		Shell getShell(String conversationId) {
			Shell shell = null;
			ImChatWindowHandler handler = ImChatPlugin.getChatWindow(conversationId);
			if (handler != null) {
				shell = handler.getShell();
			}
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				shell = window.getShell();
			}
			return shell;
		}
		
		public void groupsRetrieved(String userId, String[] groupIds) {
			// empty
		}
		
		/**
		 * Severities other than INFO, CANCEL, WARNING and ERROR (for example OK) leave type at -1,
		 * and nothing is shown. Dialogs are posted with asyncExec so they open on the UI thread.
		 */
		public void hyperlinkOpened(final String conversationId, final int severity, final String message, final String uri) {
			Assert.isNotNull(conversationId);
			Assert.isNotNull(uri);
			
			int type = -1;
			switch (severity) {
			case IStatus.INFO:
			case IStatus.CANCEL:
				type = MessageDialog.INFORMATION;
				break;
			case IStatus.WARNING:
				type = MessageDialog.WARNING;
				break;
			case IStatus.ERROR:
				type = MessageDialog.ERROR;
				break;
			}

			if (type != -1) {
				String text = message;
				// A null or empty message falls back to a fixed text instead of being formatted.
				if (text == null || "".equals(text)) { //$NON-NLS-1$
					text = SametimeMessages.SametimeUIPlugin_1;
				} else {
					text = MessageFormat.format(SametimeMessages.SametimeUIPlugin_0, text);
				}
				
				// URIs with web access get a yes/no question, and the severity type is not used
				// for them.
				if (DefaultBrowserEventListener.supportsWebAccess(uri)) {
					final String verification = MessageFormat.format(SametimeMessages.SametimeUIPlugin_2, text);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Shell shell = getShell(conversationId);
							// The shell may be disposed by the time the queued runnable runs.
							if (shell != null && !shell.isDisposed()) {
								MessageDialog dialog = new MessageDialog(
									shell,
									SametimeMessages.DefaultBrowserEventListener_2,
									null, // no icon
									verification,
									MessageDialog.QUESTION,
									new String[]{
										IDialogConstants.YES_LABEL, 
										IDialogConstants.NO_LABEL
									},
									0);
								if (dialog.open() == 0 /* YES */) {
									// launch the URI in the embedded browser
									ExplorerWindow.launchBrowser(SametimeMessages.DefaultBrowserEventListener_0, uri);
								}
							}
						}
					});
				} else {
					final String finalMessage = text;
					final int finalType = type;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Shell shell = getShell(conversationId);
							if (shell != null && !shell.isDisposed()) {
								MessageDialog dialog = new MessageDialog(
									shell,
									SametimeMessages.DefaultBrowserEventListener_2,
									null, // no icon
									finalMessage,
									finalType,
									new String[]{
										IDialogConstants.OK_LABEL 
									},
									0);
								dialog.open();
							}
						}
					});
				}
			}
		}
		
		public boolean isJazzRunning() {
			// Example: last answer at t=10000 gives true through t=11999 and false from t=12000.
			// With pings every 1000 ms, one missed answer is tolerated.
			if (System.currentTimeMillis() - fLastPing < 2000L) {
				return true;
			}
			return false;
		}
		
		public void openHyperlink(String conversationId, String uri) {
			// empty
		}
		
		public void pingAnswered(String connectionId, String connectorType) {
			if (fConnection != null) {
				// Answers from this plugin's own connection id are ignored, so only another peer
				// of type "jazz" refreshes fLastPing.
				if (!fConnection.getConnectionId().equals(connectionId)) {
					if (PING_JAZZ.equals(connectorType)) {
						fLastPing = System.currentTimeMillis();
					}
				}
			}
		}
		
		public void pingReceived(String connectionId, String connectorType) {
			// empty
		}
		
		public void presenceUpdate(String userId, int presence, String message) {
			// empty
		}
		
		@Override
		public void run() {
			// Runs on the timer thread every second. No ping is sent while disconnected.
			if (fConnection != null && fConnection.isConnected()) {
				fConnection.sendPing(PING_JAZZ);
			}
		}
	}
	
	
	private static final String CONNECTION_SAMETIME = "sametime"; //$NON-NLS-1$
	private static final String CORE_BUNDLE_ID = "com.ibm.collaboration.realtime.core"; //$NON-NLS-1$
	private static SametimeUIPlugin fgPlugin;
	
	private static ImageRegistry fgRegistry;
	
	private static final String PING_JAZZ = "jazz"; //$NON-NLS-1$
	
	public static final String PLUGIN_ID = "com.ibm.team.collaboration.sametime.ui"; //$NON-NLS-1$
	private static final int PORT_NUMBER_V75 = 1883;

	private static final int PORT_NUMBER_V8 = 51883;
	
	
	/**
	 * Escapes ", &, <, >, carets and tildes as entities, CR and LF as &lt;br/&gt; and TABs as &amp;#09;.
	 * 
	 * @param v a string to escape as a string for html display
	 * @return the provided string, escaped for display as html
	 */
	public static String escapeXML(String v) {
		// A CR LF pair yields one <br/>: the \r emits it and the following \n is skipped. "a\r\nb"
		// becomes "a<br/>b", but "a\n\rb" becomes "a<br/><br/>b".
		Assert.isNotNull(v);
		StringBuffer buffer = new StringBuffer(v.length());
		char[] cs = v.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			switch (cs[i]) {
				case '"':
					buffer.append("&quot;"); //$NON-NLS-1$
					break;
				case '&':
					buffer.append("&amp;"); //$NON-NLS-1$
					break;
				case '<':
					buffer.append("&lt;"); //$NON-NLS-1$
					break;
				case '>':
					buffer.append("&gt;"); //$NON-NLS-1$
					break;
				case '^':
					buffer.append("&circ;"); //$NON-NLS-1$
					break;
				case '~':
					buffer.append("&tilde;"); //$NON-NLS-1$
					break;
				case '\n':
					// preserve EOL ignoring \r
					if (i <= 0 || '\r' != cs[i - 1]) {
						buffer.append("<br/>"); //$NON-NLS-1$
					}
					break;
				case '\r':
					buffer.append("<br/>"); //$NON-NLS-1$
					break;
				case '\t':
					// preserve TABs
					buffer.append("&#09;"); //$NON-NLS-1$
					break;
				default:
					buffer.append(cs[i]);
					break;
			}
		}
		return buffer.toString();
	}
	
	
	/**
	 * Returns the image identified by the given the path.
	 * 
	 * @param path relative to the plugin where the image lives
	 * @return an Image for the given path, or null if no image was found
	 */
	public static Image getImage(String path) {
		// Created on first use and shared with getImageDescriptor. Disposed in stop().
		if (fgRegistry == null) {
			fgRegistry = new ImageRegistry();
		}
		Image image = fgRegistry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
			fgRegistry.put(path, descriptor);
			image = fgRegistry.get(path);
		}
		return image;
	}
	
	/**
	 * Returns the image descriptor identified by the given the path.
	 * 
	 * @param path relative to the plugin where the image lives
	 * @return an ImageDescriptor for the given path, or null if no image was found
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		if (fgRegistry == null) {
			fgRegistry = new ImageRegistry();
		}
		ImageDescriptor descriptor = fgRegistry.getDescriptor(path);
		if (descriptor == null) {
			descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
			fgRegistry.put(path, descriptor);
		}
		return descriptor;
	}
	
	public static SametimeUIPlugin getInstance() {
		return fgPlugin;
	}
	
	/**
	 * a reused connection
	 */
	SametimeConnection fConnection = null;
	/**
	 * a connection listener
	 */
	private SametimeConnectionListener fConnectionListener = null;

	
	
	/**
	 * getInstance returns null before this runs and after stop().
	 */
	public SametimeUIPlugin() {
		SametimeUIPlugin.fgPlugin = this;
	}

	
	/**
	 * Returns a connection to be used.
	 * 
	 * @return a Sametime connection to be used
	 */
	public SametimeConnection getConnection() {
		// fConnection is created in start(), so this must not be called before it. A failed
		// connect is only logged, and the unconnected connection is still returned.
		if (!fConnection.isConnected()) {
			if (fConnectionListener != null) {
				fConnection.addConnectionListener(fConnectionListener);
			}
			IStatus status = fConnection.connect();
			if (!status.isOK()) { 
				log(status);
			}
		}
		return fConnection;
	}
	
	public boolean isJazzRunning() {
		if (fConnectionListener != null && fConnectionListener.isJazzRunning()) {
			return true;
		}
		return false;
	}

	/**
	 * Logs a status.
	 * 
	 * @param status a status thought to be logged
	 */
	public void log(IStatus status) {
		// Every status is logged at WARNING, whatever its severity.
		Logger.getLogger(PLUGIN_ID).log(Level.WARNING, status.getMessage(), status.getException());
	}
	
	/**
	 * Logs a message.
	 * 
	 * @param message a message to be logged
	 */
	public void log(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, 10001, message, null));
	}
	
	/**
	 * Logs a throwable.
	 * 
	 * @param t A throwable to be logged
	 */
	public void log(Throwable t) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Internal Error", t)); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// The v8 port stays in use when the core bundle is absent, has no version header, or has a
		// major version other than 7 or 8.
		int portNumber = PORT_NUMBER_V8;
		Bundle coreBundle = Platform.getBundle(CORE_BUNDLE_ID);
		if (coreBundle != null) {
			@SuppressWarnings("unchecked")
			Dictionary<String, String> headers = coreBundle.getHeaders();
			if (headers != null) {
				String version = headers.get(Constants.BUNDLE_VERSION);
				if (version != null) {
					Version v = Version.parseVersion(version);
					switch (v.getMajor()) {
					case 7: // v75
						portNumber = PORT_NUMBER_V75;
						break;
					case 8: // v8
						portNumber = PORT_NUMBER_V8;
						break;
					default:
						break;
					}
				}
			}
		}
		// The millisecond suffix gives each start a distinct connection id, which pingAnswered
		// uses to tell its own answers apart.
		fConnection = new SametimeConnection(CONNECTION_SAMETIME + System.currentTimeMillis(), portNumber);
		fConnectionListener = new SametimeConnectionListener();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The listener is removed after disconnecting, so that it cancels its ping timer.
		if (fConnection != null) {
			if (fConnection.isConnected()) {
				fConnection.disconnect();
			}
			if (fConnectionListener != null) {
				fConnection.removeConnectionListener(fConnectionListener);
			}
			fConnection = null;
		}
		fConnectionListener = null;
		super.stop(context);
		// Disposing the registry also disposes the images handed out by getImage.
		if (fgRegistry != null) {
			fgRegistry.dispose();
		}
		fgPlugin = null;
	}
}
