package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.data.xtream.EpgOverrides
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.live.LiveTvCache

// Cached channel list with the EPG overrides applied. Null on failure.
internal fun loadOverriddenChannels(
    context: Context,
    url: String,
    user: String,
    pass: String,
): List<XtreamLiveChannel>? =
    runCatching { EpgOverrides.apply(context, LiveTvCache.load(context, url, user, pass)?.channels ?: emptyList()) }.getOrNull()
