/*
 * Holds one app-wide immersive value as Compose snapshot int state, so composables that read
 * getImmersive recompose when setImmersive changes it; the value starts at 0.
 */
package com.galvotia.player.ui.common;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;

public final class NavChrome {
    public static final NavChrome INSTANCE = new NavChrome();
    public static final int $stable = 0;
    private static final MutableIntState immersiveState = SnapshotIntStateKt.mutableIntStateOf(0);

    private NavChrome() {
    }

    public final int getImmersive() {
        return immersiveState.getIntValue();
    }

    public final void setImmersive(int i) {
        immersiveState.setIntValue(i);
    }
}
