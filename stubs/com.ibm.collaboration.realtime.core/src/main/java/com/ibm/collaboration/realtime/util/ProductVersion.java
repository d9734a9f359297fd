/*
 * Stand-in for the chat client's (the host's) version: that of this bundle.
 */
package com.ibm.collaboration.realtime.util;

import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

public final class ProductVersion {

	/**
	 * The release as major.minor.micro, e.g. "8.0.0".
	 */
	public static String getRelease() {
		Version version = FrameworkUtil.getBundle(ProductVersion.class).getVersion();
		return version.getMajor() + "." + version.getMinor() + "." + version.getMicro(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private ProductVersion() {
	}
}
