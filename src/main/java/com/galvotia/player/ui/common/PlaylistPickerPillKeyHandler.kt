package com.galvotia.player.ui.common

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

/**
 * Key handler of the playlist picker pill: D-pad down moves focus to [downFocus] on release,
 * OK (center/enter) opens the picker when released after a fresh press.
 */
internal class PlaylistPickerPillKeyHandler(
    private val downFocus: FocusRequester?,
    /** Set when OK goes down, so that only the matching release opens the picker. */
    private val okDown: BooleanArray,
    private val openDelegate: MutableState<Boolean>,
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(keyEvent: ComposeKeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                val df = downFocus
                // Without a down target the key is left unconsumed, so default focus handling
                // still applies.
                if (df == null) return false
                // Both press and release are consumed, but focus moves only on release. A failing
                // requestFocus is swallowed.
                if (event.action == KeyEvent.ACTION_UP) runCatching { df.requestFocus() }
                return true
            }
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // Repeats never arm the flag. A release with no fresh press seen here does not
                // open the picker, but is still consumed.
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    okDown[0] = true
                } else if (event.action == KeyEvent.ACTION_UP && okDown[0]) {
                    okDown[0] = false
                    openDelegate.value = true
                }
                return true
            }
        }
        return false
    }
}
