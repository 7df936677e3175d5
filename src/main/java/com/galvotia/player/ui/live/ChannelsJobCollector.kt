package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

// Appends each progressively loaded batch of channels.
internal class ChannelsJobCollector(
    private val fetchedChannels: MutableList<XtreamLiveChannel>,
) {
    suspend operator fun invoke(list: List<XtreamLiveChannel>) {
        // Batches are appended in arrival order, with no duplicate filtering.
        fetchedChannels.addAll(list)
    }
}
