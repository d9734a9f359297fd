/*
 * Stand-in for the chat client's (the host's) events: a type and properties.
 */
package com.ibm.collaboration.realtime.magiccarpet;

import java.util.HashMap;
import java.util.Map;

public class MessageEvent {

	private final String fType;
	private final Map<String, Object> fProperties = new HashMap<>();

	public MessageEvent(String type) {
		fType = type;
	}

	public String getType() {
		return fType;
	}

	public void setProperty(String name, Object value) {
		fProperties.put(name, value);
	}

	public Object getProperty(String name) {
		return fProperties.get(name);
	}
}
