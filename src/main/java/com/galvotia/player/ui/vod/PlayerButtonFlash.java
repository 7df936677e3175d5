package com.galvotia.player.ui.vod;

import unnamed.MutableState2;
import unnamed.StateFactory;

/**
 * Single app-wide owner held in observable state. It starts as null, and each set replaces the
 * previous owner.
 */
final class PlayerButtonFlash {
    public static final PlayerButtonFlash INSTANCE = new PlayerButtonFlash();
    private static final MutableState2 ownerDelegate;

    static {
        ownerDelegate = StateFactory.createState(null);
    }

    private PlayerButtonFlash() {}

    public final Object getOwner() {
        return PlayerButtonFlash.ownerDelegate.getValue();
    }

    public final void setOwner(Object value) {
        PlayerButtonFlash.ownerDelegate.setValue(value);
    }
}
