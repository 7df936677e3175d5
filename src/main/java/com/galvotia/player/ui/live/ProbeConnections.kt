/*
 * Reports the active and maximum connection counts. It uses the account of the probed channel's
 * merged entry when one resolves and the given credentials otherwise. It returns null for Stalker
 * sources or when account info fails to load.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal suspend fun probeConnections(
    probeChannel: MutableState<XtreamLiveChannel?>,
    serverUrl: String,
    username: String,
    password: String
): Pair<Int, Int>? {
    val entry = probeChannel.value?.let { MergedLive.resolve(it.streamId) }
    val api = entry?.account?.let {
        XtreamApi(it.serverUrl, it.username, it.password)
    } ?: XtreamApi(serverUrl, username, password)
    if (api.isStalkerSource) return null
    val accountInfo = api.loadAccountInfo().getOrNull() ?: return null
    return Pair(
        accountInfo.activeConnections,
        accountInfo.maxConnections
    )
}
