/*
 * On key down, maps a confirm key (D-pad center, Enter or numpad Enter) to a grid-mode toggle and
 * consumes it; other keys and actions pass through.
 */
package com.galvotia.player.ui.live

import android.view.KeyEvent

internal class ChannelsPanelGridToggleKey(
    private val onToggleGridMode: () -> Unit
) {
    operator fun invoke(ev: KeyEvent): Boolean {
        // && binds tighter than ||, so this reads as "not a confirm key, or not a key down".
        if (ev.keyCode != KeyEvent.KEYCODE_DPAD_CENTER &&
            ev.keyCode != KeyEvent.KEYCODE_ENTER &&
            ev.keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER ||
            ev.action != KeyEvent.ACTION_DOWN
        ) {
            return false
        }
        onToggleGridMode()
        return true
    }
}
