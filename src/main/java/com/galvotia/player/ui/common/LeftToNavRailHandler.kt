package com.galvotia.player.ui.common

import android.view.KeyEvent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

/**
 * D-pad left moves focus to the nav rail item nearest to [centerY], remembering [returnTo]
 * as the target to come back to; a negative [centerY] means no position is known yet.
 */
internal class LeftToNavRailHandler(
    private val centerY: FloatArray,
    private val returnTo: FocusRequester?,
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(keyEvent: ComposeKeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Only key-down is handled. The left release passes through untouched.
        if (event.keyCode != KeyEvent.KEYCODE_DPAD_LEFT || event.action != KeyEvent.ACTION_DOWN) return false
        // Negative means no position is known yet, so the key stays unhandled.
        if (centerY[0] < 0f) return false
        // Set before the move and cleared again if no rail item took focus, so a failed move
        // leaves no stale target.
        NavRailFocus.returnTarget = returnTo
        val moved = NavRailFocus.focusNearest(centerY[0])
        if (!moved) NavRailFocus.returnTarget = null
        return moved
    }
}
