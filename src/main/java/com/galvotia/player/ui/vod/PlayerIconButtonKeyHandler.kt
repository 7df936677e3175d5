/*
 * Key handler that treats D-pad center, Enter and numpad Enter as activation and passes the
 * button's flash and touch flags, its click and its flash state to playerIconButtonClick.
 */
package com.galvotia.player.ui.vod

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent

internal class PlayerIconButtonKeyHandler(
    private val flashOnClick: Boolean,
    private val touch: Boolean,
    private val onClick: () -> Unit,
    private val flashTick: androidx.compose.runtime.MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(key: KeyEvent): Boolean {
        val e = key.nativeKeyEvent
        val activate = e.keyCode == AndroidKeyEvent.KEYCODE_DPAD_CENTER ||
            e.keyCode == AndroidKeyEvent.KEYCODE_ENTER ||
            e.keyCode == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
        // Every other key stays unconsumed, so other key handlers still receive it.
        if (!activate) return false
        // Both down and up are consumed; the click fires on release
        if (e.action == AndroidKeyEvent.ACTION_UP) {
            playerIconButtonClick(flashOnClick, touch, onClick, flashTick)
        }
        return true
    }
}
