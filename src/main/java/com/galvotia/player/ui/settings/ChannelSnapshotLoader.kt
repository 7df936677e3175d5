/*
 * Forwards the context and server credentials unchanged to LiveTvCache.load as a suspend call and
 * returns its result.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.ui.live.LiveTvCache

internal suspend fun loadChannelSnapshot(
    context: Context,
    serverUrl: String,
    username: String,
    password: String,
) = LiveTvCache.load(context, serverUrl, username, password)
