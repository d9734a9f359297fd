/*
 * Stand-in for the chat client's (the host's) annotation API: registered in plugin.xml, it makes
 * one annotation provider for each chat input.
 */
package com.ibm.collaboration.realtime.annotate;

public abstract class AbstractLifecycleManager {

	final Class<?> fProviderClass;

	protected AbstractLifecycleManager(Class<?> providerClass) {
		fProviderClass = providerClass;
	}

	protected abstract ILifecycleManaged constructInstance();
}
