/*
 * Handles a left D-pad press on the TV channel grid: when a return callback is registered and the
 * focused cell is visible in column 0, focus goes back to the category list.
 */
package com.galvotia.player.ui.live

import android.view.KeyEvent
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState

internal class ChannelsPanelFocusLeftKey(
    private val panelIsTv: Boolean,
    private val gridState: LazyGridState,
    private val focusedGridIndex: MutableState<Int?>
) {
    operator fun invoke(ev: KeyEvent): Boolean {
        val returnFocus = LiveCategoryReturn.focusSelected ?: return false
        val focused = focusedGridIndex.value ?: return false
        if (!panelIsTv || ev.keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return false
        val item = gridState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == focused } ?: return false
        if (item.column != 0) return false
        // Every qualifying left event is consumed, but only the first non-repeating down runs
        // returnFocus, so holding the key fires it once.
        if (ev.action == KeyEvent.ACTION_DOWN && ev.repeatCount == 0) returnFocus()
        return true
    }
}
