/*
 * Turns D-pad center, Enter and numpad Enter into a click: all three keys are consumed on both key
 * down and key up, onClick runs only on key up, and any other key is left unhandled.
 */
package com.galvotia.player.ui.vod

import android.view.KeyEvent

internal class DetailClickKeyHandler(private val onClick: () -> Unit) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(wrapper: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val keyEvent = wrapper.nativeKeyEvent
        val handled = when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) onClick()
                true
            }
            else -> false
        }
        return handled
    }
}
