package com.galvotia.player.ui.common;

import unnamed.Action0;

public final class PlaylistEvents {
    public static final int $stable;
    public static final PlaylistEvents INSTANCE = new PlaylistEvents();
    /**
     * Volatile so a callback set on one thread is seen on others; null means no listener.
     */
    private static volatile Action0 onAccountsChanged;

    static {
        $stable = 8;
    }

    private PlaylistEvents() {
    }

    public final Action0 getOnAccountsChanged() {
        return onAccountsChanged;
    }

    public final void setOnAccountsChanged(Action0 action0) {
        onAccountsChanged = action0;
    }
}
