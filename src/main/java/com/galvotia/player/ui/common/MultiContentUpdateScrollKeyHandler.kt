/*
 * Handles keys for a scrollable update view. Up and down scroll it by 160 pixels on key-down.
 * Enter, left, right and centre are consumed with no other effect, and all other keys pass
 * through.
 */
package com.galvotia.player.ui.common

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MultiContentUpdateScrollKeyHandler(
    private val listScroll: ScrollState,
    private val scrollScope: CoroutineScope,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = when (event.nativeKeyEvent.keyCode) {
        // Enter keys are consumed without doing anything.
        NativeKeyEvent.KEYCODE_ENTER,
        NativeKeyEvent.KEYCODE_NUMPAD_ENTER,
        -> true
        NativeKeyEvent.KEYCODE_DPAD_UP -> {
            // A scroll needs both key-down and a non-zero scroll range, but the key is consumed
            // either way, unlike the 220-pixel handler, which releases it when there is no range.
            if (event.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN && listScroll.maxValue > 0) {
                scrollScope.launch { listScroll.animateScrollBy(-160f) }
            }
            true
        }
        NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
            if (event.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN && listScroll.maxValue > 0) {
                scrollScope.launch { listScroll.animateScrollBy(160f) }
            }
            true
        }
        // Consuming left, right and centre means no other handler acts on them here.
        NativeKeyEvent.KEYCODE_DPAD_LEFT,
        NativeKeyEvent.KEYCODE_DPAD_RIGHT,
        NativeKeyEvent.KEYCODE_DPAD_CENTER,
        -> true
        else -> false
    }
}
