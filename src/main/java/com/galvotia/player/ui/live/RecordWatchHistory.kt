/*
 * Adds the channel's stream id to the live watch history list, ignoring any thrown exception.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.common.WatchHistory

internal suspend fun recordWatchHistory(context: android.content.Context, channel: XtreamLiveChannel) {
    runCatching { WatchHistory.add(context, "galvotia_history_live", channel.streamId) }
}
