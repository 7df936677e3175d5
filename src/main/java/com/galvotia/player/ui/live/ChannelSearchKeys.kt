/*
 * Builds one search key per channel name, in the same order as allChannels.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

internal fun channelSearchKeys(allChannels: List<XtreamLiveChannel>): Array<String> {
    return Array(allChannels.size) { i ->
        searchKey(allChannels[i].name)
    }
}
