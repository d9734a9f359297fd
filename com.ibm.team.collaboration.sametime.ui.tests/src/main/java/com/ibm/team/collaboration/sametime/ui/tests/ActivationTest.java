/*
 * Checks, inside the running host, that the plug-in's bundle reaches the ACTIVE state on its own
 * and that every public field of SametimeMessages holds a real text.
 */
package com.ibm.team.collaboration.sametime.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ibm.team.collaboration.internal.ui.SametimeMessages;
import com.ibm.team.collaboration.internal.ui.SametimeUIPlugin;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The host's workbench starts the plug-in through its early-startup registration, and every
 * message has a text.
 */
class ActivationTest {

	@Test
	void earlyStartupActivatesThePlugin() throws Exception {
		Bundle bundle = Platform.getBundle("com.ibm.team.collaboration.sametime.ui");
		// Polls up to 100 times with 100 ms pauses. The bundle therefore gets about ten seconds to
		// become ACTIVE before the assertion below fails.
		for (int i = 0; i < 100 && bundle.getState() != Bundle.ACTIVE; i++) {
			Thread.sleep(100);
		}
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertNotNull(SametimeUIPlugin.getInstance());
	}

	@Test
	void everyMessageHasText() throws Exception {
		for (Field field : SametimeMessages.class.getFields()) {
			// The message fields are static, so get takes null. A text that begins with the prefix
			// checked below marks a field that was left without a text.
			String text = (String) field.get(null);
			assertFalse(text.startsWith("NLS missing message"), field.getName());
		}
	}
}
