package com.galvotia.player.ui.login;

import unnamed.MutableState2;
import unnamed.StateFactory;

/**
 * Process-wide open flag. It starts false.
 */
final class QrPick {
    public static final QrPick INSTANCE = new QrPick();
    private static final MutableState2 openState = StateFactory.mutableStateOf(false);

    private QrPick() {
    }

    public final boolean getOpen() {
        return ((Boolean) openState.getValue()).booleanValue();
    }

    public final void setOpen(boolean z) {
        openState.setValue(Boolean.valueOf(z));
    }
}
