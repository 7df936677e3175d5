/*
 * Calls the close callback when D-pad centre, Enter or numpad Enter is released, and consumes both
 * the press and release of those keys.
 */
package com.galvotia.player.ui.common

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.ui.input.key.KeyEvent

internal class BackgroundUpdateCloseKeyHandler(
    private val onClose: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = when (event.nativeKeyEvent.keyCode) {
        NativeKeyEvent.KEYCODE_DPAD_CENTER,
        NativeKeyEvent.KEYCODE_ENTER,
        NativeKeyEvent.KEYCODE_NUMPAD_ENTER,
        -> {
            // Acting on ACTION_UP means a held key closes once rather than on every repeat.
            if (event.nativeKeyEvent.action == NativeKeyEvent.ACTION_UP) onClose()
            true
        }
        else -> false
    }
}
