/*
 * Stand-in for the chat client's (the host's) service hub: the services by type.
 */
package com.ibm.collaboration.realtime.servicehub;

import java.util.HashMap;
import java.util.Map;

public final class ServiceHub {

	private static final Map<String, Object> fgServices = new HashMap<>();

	public static void registerService(String type, Object service) {
		fgServices.put(type, service);
	}

	public static Object getService(String type) throws ServiceException {
		Object service = fgServices.get(type);
		if (service == null) {
			throw new ServiceException("No service of type " + type); //$NON-NLS-1$
		}
		return service;
	}

	private ServiceHub() {
	}
}
