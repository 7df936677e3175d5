package com.galvotia.player.ui.live

/**
 * Forwards to LiveTvCache.load; the return type follows that call.
 */
private suspend fun loadFullLive(
    context: android.content.Context,
    serverUrl: String,
    username: String,
    password: String
) = LiveTvCache.load(
    context = context,
    serverUrl = serverUrl,
    username = username,
    password = password
)
