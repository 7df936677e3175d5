package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.xtream.XtreamLiveChannel

/**
 * Passes the fetched data, server and credentials to LiveTvCache.save unchanged.
 */
private fun saveLiveTvCache(
    context: Context,
    serverUrl: String,
    username: String,
    password: String,
    fetchedCategories: List<XtreamCategory>,
    fetchedChannels: java.util.ArrayList<XtreamLiveChannel>,
) = LiveTvCache.save(
    context,
    serverUrl,
    username,
    password,
    fetchedCategories,
    fetchedChannels,
)
