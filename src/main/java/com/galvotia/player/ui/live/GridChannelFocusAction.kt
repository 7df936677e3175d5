/*
 * Runs when a grid cell gains focus: stores the cell's index in focusedGridIndex and reports the
 * channel to onChannelFocused only outside selection mode.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class GridChannelFocusAction(
    private val focusedGridIndex: MutableState<Int?>,
    private val index: Int,
    private val selecting: Boolean,
    private val channel: XtreamLiveChannel,
    private val onChannelFocused: (XtreamLiveChannel) -> Unit
) : () -> Unit {
    override fun invoke() {
        focusedGridIndex.value = index
        if (!selecting) onChannelFocused(channel)
    }
}
