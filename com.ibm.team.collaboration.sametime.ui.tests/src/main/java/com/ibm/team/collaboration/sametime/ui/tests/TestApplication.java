/*
 * Boots the host workbench with the host's advisor. After startup, a daemon thread runs this
 * bundle's test classes while the UI thread keeps dispatching the events the tests post. The
 * runner thread stores the JUnit summary in a volatile field and then queues a workbench close,
 * which lets createAndRunWorkbench return. start then disposes the display, stops the broker and
 * turns the summary into the exit code.
 */
package com.ibm.team.collaboration.sametime.ui.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.ibm.collaboration.realtime.host.HostApplication;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * IApplication "com.ibm.team.collaboration.sametime.ui.tests.app": opens the host's workbench window, runs every *Test class of this bundle, by name, with the
 * JUnit Platform on a background thread, prints "N passed, N failed", closes the workbench; exit code 0 = all green.
 */
public class TestApplication implements IApplication {
	/**
	 * Written by the runner thread and read by start after the workbench ends. volatile makes the
	 * write visible there.
	 */
	private volatile TestExecutionSummary summary;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new HostApplication.HostAdvisor() {
				@Override
				public void postStartup() {
					// Tests run off the UI thread, so they can wait for dialogs while the event
					// loop executes their Support.ui calls.
					Thread runner = new Thread(() -> {
						try {
							// once the event loop runs: a listener's exception reaches the test that caused it
							display.syncExec(() -> display.setRuntimeExceptionHandler(e -> {
								throw e;
							}));
							summary = runTests();
						} catch (Throwable e) {
							e.printStackTrace();
						} finally {
							// Closing is queued on the UI thread whatever the outcome, so the
							// application ends even if the run threw.
							display.asyncExec(() -> PlatformUI.getWorkbench().close());
						}
					}, "junit-runner");
					// As a daemon, the runner does not keep the JVM alive if it is still blocked
					// after the workbench has closed.
					runner.setDaemon(true);
					runner.start();
				}
			});
		} finally {
			display.dispose();
			// Stops a broker the tests may have left running.
			Support.stopBroker();
		}
		TestExecutionSummary s = summary;
		long passed = s == null ? 0 : s.getTestsSucceededCount();
		long failed = s == null ? 1 : s.getTotalFailureCount(); // no summary = harness failure
		System.out.println(passed + " passed, " + failed + " failed");
		// Returns EXIT_OK only when nothing failed and at least one test passed. For example, "0
		// passed, 0 failed" exits with 1.
		return failed == 0 && passed > 0 ? EXIT_OK : Integer.valueOf(1);
	}

	private static TestExecutionSummary runTests() throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		// Makes lookups that go through the context class loader see this bundle's classes.
		Thread.currentThread().setContextClassLoader(TestApplication.class.getClassLoader());
		List<DiscoverySelector> selectors = new ArrayList<>();
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			// A path such as /com/ibm/x/ActivationTest.class loses its leading slash and its
			// 6-character ".class" suffix, and its slashes become dots.
			String path = entries.nextElement().getPath(); 
			selectors.add(selectClass(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.'))));
		}
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		// Only the Jupiter engine is used, added explicitly instead of being found by automatic
		// registration.
		LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build())
				.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors)
						.configurationParameter("junit.jupiter.testclass.order.default", "org.junit.jupiter.api.ClassOrderer$ClassName")
						.configurationParameter("junit.jupiter.testmethod.order.default", "org.junit.jupiter.api.MethodOrderer$MethodName")
						// a test stuck behind an open dialog fails instead of hanging the run
						.configurationParameter("junit.jupiter.execution.timeout.default", "60 s")
						.configurationParameter("junit.jupiter.execution.timeout.thread.mode.default", "SEPARATE_THREAD")
						.build(), listener);
		// Prints each failure with up to 15 stack frames to standard error.
		listener.getSummary().printFailuresTo(new PrintWriter(System.err, true), 15);
		return listener.getSummary();
	}

	@Override
	public void stop() {
	}
}
