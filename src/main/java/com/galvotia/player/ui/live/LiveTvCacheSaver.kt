/*
 * Passes the fetched live categories and channels, with the server address and credentials, to
 * LiveTvCache.save for the given context and returns whatever that call returns.
 */
package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal fun saveLiveTvCache(
    context: Context,
    serverUrl: String,
    username: String,
    password: String,
    fetchedCategories: List<XtreamLiveCategory>,
    fetchedChannels: java.util.ArrayList<XtreamLiveChannel>,
) = LiveTvCache.save(
    context,
    serverUrl,
    username,
    password,
    fetchedCategories,
    fetchedChannels,
)
