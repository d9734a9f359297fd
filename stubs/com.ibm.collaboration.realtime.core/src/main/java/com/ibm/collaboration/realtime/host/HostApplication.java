/*
 * Stand-in for the chat client (the host) itself: the application that opens its one window, with
 * Preferences and Exit in its menu and the contact list in its perspective.
 */
package com.ibm.collaboration.realtime.host;

import com.ibm.collaboration.realtime.buddylist.BuddyListService;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.io.IOException;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class HostApplication implements IApplication {

	/**
	 * Registers the contact list and opens one window whose menu holds Preferences and Exit.
	 */
	public static class HostAdvisor extends WorkbenchAdvisor {

		public void initialize(IWorkbenchConfigurer configurer) {
			try {
				ServiceHub.registerService(BuddyListService.SERVICE_TYPE, new BuddyListService());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public String getInitialWindowPerspectiveId() {
			return "com.ibm.collaboration.realtime.host.perspective"; //$NON-NLS-1$
		}

		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
					return new ActionBarAdvisor(actionBarConfigurer) {
						protected void fillMenuBar(IMenuManager menuBar) {
							IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
							MenuManager file = new MenuManager("&File"); //$NON-NLS-1$
							file.add(ActionFactory.PREFERENCES.create(window));
							file.add(ActionFactory.QUIT.create(window));
							menuBar.add(file);
						}
					};
				}
			};
		}
	}

	/**
	 * The contact list, alone.
	 */
	public static class Perspective implements IPerspectiveFactory {

		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(false);
			layout.addView(ContactsView.ID, IPageLayout.LEFT, 0.5f, layout.getEditorArea());
		}
	}

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			return PlatformUI.createAndRunWorkbench(display, new HostAdvisor()) == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
