/*
 * A key handler for a manager row. While the row is picked, D-pad up and down call onMove with -1
 * or 1, and all four D-pad keys are consumed. Every other key goes to OkLongPress.handle with
 * onShort and a long-press action that runs onFocused and then onMenu.
 */
package com.galvotia.player.ui.settings

import android.view.KeyEvent
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

/** Channel/category row keys. While picked, D-pad up/down moves the row and left/right are swallowed. */
internal class ChannelRowKeyHandler(private val picked: Boolean, private val onMove: (Int) -> Unit, private val okPress: OkLongPress, private val onShort: () -> Unit, private val onFocused: () -> Unit, private val onMenu: () -> Unit) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(keyEvent: ComposeKeyEvent): Boolean =
        handleKey(keyEvent.nativeKeyEvent)

    fun handleKey(event: KeyEvent): Boolean = when {
        picked && event.keyCode == KeyEvent.KEYCODE_DPAD_UP -> {
            // Both down and up events return true, but only ACTION_DOWN moves the row, so one
            // press moves it one step.
            if (event.action == KeyEvent.ACTION_DOWN) onMove.invoke(-1)
            true
        }
        picked && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
            if (event.action == KeyEvent.ACTION_DOWN) onMove.invoke(1)
            true
        }
        picked && (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) -> true
        else -> okPress.handle(event, onShort) {
            onFocused()
            onMenu()
        }
    }
}
