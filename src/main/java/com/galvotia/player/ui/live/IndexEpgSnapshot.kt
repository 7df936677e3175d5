/*
 * Passes a channel list snapshot to MergedLive's EPG indexing.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

internal suspend fun indexEpgSnapshot(snapshot: List<XtreamLiveChannel>) {
    MergedLive.indexEpg(snapshot)
}
