/*
 * Decides whether a Compose key event is consumed: the three confirm keys are handled on both
 * press and release, but only the release sets QrPick.open.
 */
package com.galvotia.player.ui.login

import android.view.KeyEvent

/** D-pad center / Enter / numpad Enter opens the QR picker on key up. */
internal object QrConnectButtonKeyHandler : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        val handled = when (native.keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER,
                -> true
            else -> false
        }
        // Acting only on ACTION_UP opens the picker once per press, while returning true on
        // ACTION_DOWN as well stops the press from reaching other key handlers.
        if (handled && native.action == KeyEvent.ACTION_UP) {
            QrPick.open = true
        }
        return handled
    }
}
