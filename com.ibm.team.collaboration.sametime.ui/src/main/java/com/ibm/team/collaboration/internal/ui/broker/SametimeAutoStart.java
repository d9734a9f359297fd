package com.ibm.team.collaboration.internal.ui.broker;

import org.eclipse.ui.IStartup;

/**
 * Early startup hook; performs no work at startup.
 */
public final class SametimeAutoStart implements IStartup {

    /**
     * The workbench calls this once at early startup, and nothing is done here.
     */
    public void earlyStartup() {
        // not doing any auto start up.
    }
}
