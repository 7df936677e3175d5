/*
 * Turns D-pad up and down into animated scrolls of 220 pixels on a scroll state and consumes both
 * the press and release of those keys.
 */
package com.galvotia.player.ui.common

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BackgroundUpdateScrollKeyHandler(
    private val listScroll: ScrollState,
    private val scrollScope: CoroutineScope,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val delta = when (event.nativeKeyEvent.keyCode) {
            NativeKeyEvent.KEYCODE_DPAD_UP -> -220f
            NativeKeyEvent.KEYCODE_DPAD_DOWN -> 220f
            else -> return false
        }
        // If there is no scroll range, up and down return false and are left to other handlers.
        if (listScroll.maxValue <= 0) return false
        // Each ACTION_DOWN, including auto-repeats while the key is held, launches a new scroll
        // animation; key-up only consumes the event.
        if (event.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN) {
            scrollScope.launch { listScroll.animateScrollBy(delta) }
        }
        return true
    }
}
