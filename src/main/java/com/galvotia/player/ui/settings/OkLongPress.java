package com.galvotia.player.ui.settings;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.galvotia.player.ui.common.OkKeySwallow;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Detects a long OK-hold in a KeyEvent stream and fires the long action once,
 * consuming the key events so no stray short click follows it.
 */
public final class OkLongPress {

    public static final Companion Companion = new Companion(null);

    public static final int $stable;

    static {
        $stable = 8;
    }

    /** Uptime (ms) before which all OK key events are swallowed. */
    public static volatile long blockUntil = 0L;

    private boolean down;
    private boolean longFired;
    private long startedAt;

    /** Handle a key event that may be the OK key. Returns true if consumed. */
    public final boolean handle(KeyEvent event, Function0<?> onShort, Function0<?> onLong) {
        final int code = event.getKeyCode();
        // These are KEYCODE_DPAD_CENTER, KEYCODE_ENTER and KEYCODE_NUMPAD_ENTER.
        final boolean isOk = (code == 23 || code == 66 || code == 160);
        if (!isOk) return false;

        final long now = SystemClock.uptimeMillis();
        // Swallow everything while a block is active.
        if (now < blockUntil) {
            // Clearing down means a press cut off by the block cannot fire on its later UP.
            down = false;
            return true;
        }

        final int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                startedAt = event.getEventTime();
                down = true;
                longFired = false;
            } else if (down && !longFired && (event.getEventTime() - startedAt) >= 500L) {
                longFired = true;
                // Clearing down makes the following UP do nothing, so no short action follows the
                // long one.
                down = false;
                // Let OkKeySwallow swallow the trailing key events.
                OkKeySwallow.INSTANCE.setActive(true);
                onLong.invoke();
            }
            return true;
        }
        if (action == KeyEvent.ACTION_UP) {
            if (down) {
                down = false;
                // This covers a hold that sent no repeats: a long UP still fires long, a shorter
                // one fires short.
                if ((event.getEventTime() - startedAt) >= 500L) onLong.invoke();
                else onShort.invoke();
            }
            return true;
        }
        // Other actions on the OK key are consumed as well.
        return true;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        /** Block all OK events until this uptime (ms). */
        public final void setBlockUntil(long uptimeMs) { OkLongPress.blockUntil = uptimeMs; }

        public final long getBlockUntil() { return OkLongPress.blockUntil; }
    }
}
