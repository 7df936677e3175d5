package com.galvotia.player.ui.login;

import unnamed.MutableState2;
import unnamed.StateFactory;

/**
 * Process-wide flag. It starts false until setActive is called.
 */
final class LoginTyping {
    public static final LoginTyping INSTANCE = new LoginTyping();
    private static final MutableState2 activeState = StateFactory.mutableStateOf(false);

    private LoginTyping() {
    }

    public final boolean getActive() {
        return ((Boolean) activeState.getValue()).booleanValue();
    }

    public final void setActive(boolean z) {
        activeState.setValue(Boolean.valueOf(z));
    }
}
