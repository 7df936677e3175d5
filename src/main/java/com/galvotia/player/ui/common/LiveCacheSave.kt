/*
 * Passes the live categories and channels to LiveTvCache.save, keyed by the normalized server URL
 * and credentials, with no logic of its own.
 */
package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.live.LiveTvCache

internal fun saveLiveCache(
    context: Context,
    normalizedServerUrl: String,
    username: String,
    password: String,
    liveCategories: List<XtreamLiveCategory>,
    channels: List<XtreamLiveChannel>,
) {
    LiveTvCache.save(context, normalizedServerUrl, username, password, liveCategories, channels)
}
