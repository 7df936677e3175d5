/*
 * Builds an Xtream API client from the credentials and has EpgRepository ensure XMLTV data for the
 * channels after EpgOverrides are applied. The Int result or any exception is wrapped in a Result.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.EpgOverrides
import com.galvotia.player.data.xtream.EpgRepository
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal suspend fun loadEpg(
    context: android.content.Context,
    serverUrl: String,
    username: String,
    password: String,
    channels: List<XtreamLiveChannel>
): Result<Int> = runCatching {
    val api = XtreamApi(serverUrl, username, password)
    EpgRepository.ensureXmlTv(context, api, EpgOverrides.apply(context, channels))
}
