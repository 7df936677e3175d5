/*
 * Handles D-pad input on a home category tile. Down moves focus to downFocus only on a release
 * that follows a press recorded in downArmed. Center or Enter run onClick on release. Other keys,
 * and Down when downFocus is null, return false so the event goes on.
 */
package com.galvotia.player.ui.home

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

internal class HomeCategoryKeyHandler(
    private val downFocus: FocusRequester?,
    private val onClick: () -> Unit,
    private val downArmed: MutableState<Boolean>,
) : Function1<ComposeKeyEvent, Boolean> {
    override fun invoke(event: ComposeKeyEvent): Boolean {
        val key = event.nativeKeyEvent
        if (key.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && downFocus != null) {
            // Down is armed on press and only moves focus on the following release.
            when (key.action) {
                KeyEvent.ACTION_DOWN -> {
                    downArmed.value = true
                }
                else -> {
                    if (downArmed.value) {
                        downArmed.value = false
                        // A thrown requestFocus makes this return false; otherwise the armed
                        // release is consumed.
                        return runCatching { downFocus?.requestFocus() }.isSuccess
                    }
                }
            }
            // Presses and unarmed releases of Down are consumed without moving focus.
            return true
        }
        return when (key.keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // Press and release are both consumed, but onClick runs only once, on release.
                if (key.action == KeyEvent.ACTION_UP) onClick()
                true
            }
            else -> false
        }
    }
}
