/*
 * Turns key events on a category row into reorder, move-mode and menu callbacks. The class is
 * itself a Compose key handler: invoke passes the native event to handleKeyEvent, which routes by
 * key code and leaves short-versus-long select timing to okPress. The moving flag is fixed at
 * construction and never updated.
 */
package com.galvotia.player.ui.settings

import android.view.KeyEvent
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

/**
 * OK = toggle move mode; while moving, DPAD UP/DOWN reorders and LEFT/RIGHT are swallowed.
 * Long-OK drops the row first if it is moving, then opens the category context menu.
 */
internal class CategoryRowKeyHandler(
    private val moving: Boolean,
    private val onDropped: () -> Unit,
    private val onStartMoving: () -> Unit,
    private val onMove: (Int) -> Unit,
    private val onMenu: () -> Unit,
    private val okPress: OkLongPress,
) : (ComposeKeyEvent) -> Boolean {

    /**
     * A true result marks the event as consumed.
     */
    override fun invoke(wrapped: ComposeKeyEvent): Boolean = handleKeyEvent(wrapped.nativeKeyEvent)

    fun handleKeyEvent(event: KeyEvent): Boolean {
        val isSelect = event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
            event.keyCode == KeyEvent.KEYCODE_ENTER ||
            event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
        return when {
            // Only ACTION_DOWN calls onMove, so one press moves the row once (onMove(-1)); the
            // matching ACTION_UP still returns true.
            moving && event.keyCode == KeyEvent.KEYCODE_DPAD_UP -> {
                if (event.action == KeyEvent.ACTION_DOWN) onMove(-1)
                true
            }
            moving && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (event.action == KeyEvent.ACTION_DOWN) onMove(1)
                true
            }
            // Returning true keeps left and right from being handled elsewhere while the row is
            // moving.
            moving && (
                event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                ) -> true
            // okPress.handle's result is returned; the first lambda is the plain select action,
            // the second the long-press action.
            isSelect -> okPress.handle(
                event,
                { selectDropOrStart(moving, onDropped, onStartMoving) },
                { dropThenOpenMenu(moving, onDropped, onMenu) },
            )
            else -> false
        }
    }

    companion object {
        private fun dropThenOpenMenu(moving: Boolean, onDropped: () -> Unit, onMenu: () -> Unit) {
            if (moving) onDropped()
            onMenu()
        }

        private fun selectDropOrStart(moving: Boolean, onDropped: () -> Unit, onStartMoving: () -> Unit) {
            if (moving) onDropped() else onStartMoving()
        }
    }
}
