/*
 * When armed with setActive(true), consume swallows the rest of a confirm-key press that is
 * already in progress. A fresh key down disarms it and is passed through, while repeats are
 * swallowed and the key up is swallowed and also disarms it.
 */
package com.galvotia.player.ui.common;

import android.view.KeyEvent;

public final class OkKeySwallow {

    public static final OkKeySwallow INSTANCE = new OkKeySwallow();

    public static final int $stable = 8;
    private static volatile boolean active = false;

    private OkKeySwallow() {
    }

    public final boolean getActive() {
        return active;
    }

    public final void setActive(boolean value) {
        active = value;
    }

    private final boolean isConfirm(int keyCode) {
        // 23, 66 and 160 are Android's DPAD_CENTER, ENTER and NUMPAD_ENTER key codes.
        return keyCode == 23 || keyCode == 66 || keyCode == 160;
    }

    public final boolean consume(KeyEvent event) {
        if (!active || !isConfirm(event.getKeyCode())) {
            return false;
        }
        if (event.getAction() == 0 && event.getRepeatCount() == 0) {
            active = false;
            return false;
        }
        if (event.getAction() == 1) {
            active = false;
        }
        return true;
    }
}
