package com.galvotia.player.ui.settings

import android.content.Context
import com.galvotia.player.data.xtream.EpgRepository
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel

// Makes sure the XMLTV guide covers the given channels; returns the covered count, or null on failure.
internal suspend fun ensureEpgCovered(
    context: Context,
    url: String,
    user: String,
    pass: String,
    channels: List<XtreamLiveChannel>,
): Int? = runCatching {
    // Any exception from building the client or fetching becomes null; force = true is passed on
    // every call.
    EpgRepository.ensureXmlTv(context, XtreamApi(url, user, pass), channels, force = true)
}.getOrNull()
