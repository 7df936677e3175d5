package com.galvotia.player.ui.live

import android.view.KeyEvent

/** Undo prompt keys: confirm keys trigger the undo on release, any other key press dismisses it. */
internal class PrivateCategoryKeyHandler(
    private val doUndo: () -> Unit,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(wrapper: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val ev: KeyEvent = wrapper.nativeKeyEvent
        // Confirm keys run the undo on release. Their press is consumed without action.
        if (ev.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || ev.keyCode == KeyEvent.KEYCODE_ENTER || ev.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (ev.action == KeyEvent.ACTION_UP) doUndo()
            return true
        }
        // Only a non-confirm key press clears undo. Every event returns true.
        if (ev.action == KeyEvent.ACTION_DOWN) PrivateCategoryUi.undo = null
        return true
    }
}
