/*
 * Decides which D-pad keys the channel panel consumes, testing them in order. In selection mode,
 * right moves focus to selectExit. On TV with a return callback registered, left goes back to the
 * categories. Otherwise right opens fullscreen only when the focused list channel is the selected
 * one. Any other key returns false.
 */
package com.galvotia.player.ui.live

import android.view.KeyEvent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class ChannelsPanelKeyHandler(
    private val selecting: Boolean,
    private val column: ColumnScope,
    private val openFullscreen: (() -> Unit)?,
    private val selectedChannel: XtreamLiveChannel?,
    private val panelIsTv: Boolean,
    private val focusedListChannelId: MutableState<Int?>,
    private val selectExit: FocusRequester
) {
    operator fun invoke(ev: KeyEvent): Boolean {
        if (selecting && ev.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // runCatching drops any exception from requestFocus, and the key is consumed either
            // way.
            if (ev.action == KeyEvent.ACTION_DOWN) runCatching { selectExit.requestFocus() }
            return true
        }
        val returnSel = LiveCategoryReturn.focusSelected
        if (panelIsTv && returnSel != null && ev.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (ev.action == KeyEvent.ACTION_DOWN && ev.repeatCount == 0) returnSel()
            return true
        }
        val openChannel = openFullscreen
        val focused = focusedListChannelId.value
        val selected = selectedChannel ?: return false
        // Example: on TV, with focused 12 and selected streamId 12, right opens the channel; with
        // focused 15 the key falls through.
        if (!panelIsTv ||
            ev.keyCode != KeyEvent.KEYCODE_DPAD_RIGHT ||
            openChannel == null ||
            focused != selected.streamId
        ) {
            return false
        }
        if (ev.action == KeyEvent.ACTION_DOWN && ev.repeatCount == 0) {
            openChannel()
        }
        return true
    }
}
