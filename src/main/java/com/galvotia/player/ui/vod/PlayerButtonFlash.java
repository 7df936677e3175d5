/*
 * Keeps one process-wide owner value in Compose snapshot state, starting as null. Reads made
 * during composition are tracked. A write changes the state, and triggers recomposition of those
 * readers, only when the new value is not equal to the old one.
 */
package com.galvotia.player.ui.vod;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

final class PlayerButtonFlash {
    public static final PlayerButtonFlash INSTANCE = new PlayerButtonFlash();
    private static final MutableState ownerDelegate;

    static {
        ownerDelegate = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
    }

    private PlayerButtonFlash() {}

    public final Object getOwner() {
        return PlayerButtonFlash.ownerDelegate.getValue();
    }

    public final void setOwner(Object value) {
        PlayerButtonFlash.ownerDelegate.setValue(value);
    }
}
