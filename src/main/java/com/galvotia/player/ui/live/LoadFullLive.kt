/*
 * Loads live TV data through LiveTvCache; serverUrl is passed as its baseUrl.
 */
package com.galvotia.player.ui.live

internal suspend fun loadFullLive(
    context: android.content.Context,
    serverUrl: String,
    username: String,
    password: String
) = LiveTvCache.load(
    context = context,
    baseUrl = serverUrl,
    username = username,
    password = password
)
