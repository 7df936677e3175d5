package com.galvotia.player.ui.live

import android.content.Context

// Reads the cached live TV data ahead of opening the screen.
internal class PreloadCachedLoader(
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
    private val password: String,
) {
    /**
     * This is the same cache read as LoadDataCachedLoader, with credentials fixed at construction.
     */
    suspend operator fun invoke() =
        LiveTvCache.load(context, serverUrl, username, password)
}
