package com.galvotia.player.data.net;

import unnamed.Callback;

/**
 * Holds the connection probe callback, shared across threads.
 */
public final class ConnectionCheck {
    public static final int $stable;
    public static final ConnectionCheck INSTANCE;
    /**
     * Volatile so a probe set on one thread is seen by readers on others; it is null until set.
     */
    private static volatile Callback probe;

    static {
        ConnectionCheck connectionCheck = new ConnectionCheck();
        INSTANCE = connectionCheck;
        $stable = 8;
    }

    private ConnectionCheck() {
    }

    public final Callback getProbe() {
        return probe;
    }

    public final void setProbe(Callback probe) {
        ConnectionCheck.probe = probe;
    }
}
