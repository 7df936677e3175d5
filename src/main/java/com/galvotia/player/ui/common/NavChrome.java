package com.galvotia.player.ui.common;

import unnamed.IntStateImpl;
import unnamed.MutableIntValue;

public final class NavChrome {
    public static final NavChrome INSTANCE = new NavChrome();
    public static final int $stable = 0;
    /**
     * One process-wide value shared by all callers. Its meaning is left to them.
     */
    private static final MutableIntValue immersiveState = new IntStateImpl(0);

    private NavChrome() {
    }

    public final int getImmersive() {
        return ((IntStateImpl) immersiveState).getIntValue();
    }

    public final void setImmersive(int i) {
        ((IntStateImpl) immersiveState).setIntValue(i);
    }
}
