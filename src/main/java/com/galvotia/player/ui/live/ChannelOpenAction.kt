/*
 * Opens a live channel by stream id, using the drawer category id read at click time rather than
 * at construction.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class ChannelOpenAction(
    private val item: XtreamLiveChannel,
    private val fullscreenCategoryId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        LiveChannelActions.open(item.streamId, fullscreenCategoryId.value)
    }
}
