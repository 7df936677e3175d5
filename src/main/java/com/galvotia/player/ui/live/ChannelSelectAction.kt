/*
 * Handles a pick in the channel drawer by comparing it with the channel already playing: picking
 * the same stream id only closes the drawer, while a different one records the current category as
 * the launch category, passes the pick to onChannelSelected and keeps the channels drawer shown.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal class ChannelSelectAction(
    private val item: XtreamLiveChannel,
    private val channel: XtreamLiveChannel,
    private val controlsVersion: MutableState<Int>,
    private val onChannelSelected: (XtreamLiveChannel) -> Unit,
    private val drawer: MutableState<FullscreenDrawer>,
    private val fullscreenCategoryId: MutableState<String>,
    private val launchCategoryId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (item.streamId == channel.streamId) {
            drawer.value = FullscreenDrawer.NONE
            controlsVersion.value++
            return
        }
        launchCategoryId.value = fullscreenCategoryId.value
        onChannelSelected(item)
        drawer.value = FullscreenDrawer.CHANNELS
        controlsVersion.value++
    }
}
