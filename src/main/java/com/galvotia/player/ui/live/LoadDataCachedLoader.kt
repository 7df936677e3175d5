package com.galvotia.player.ui.live

import android.content.Context

// Reads the cached live TV data for the current account.
internal class LoadDataCachedLoader(
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
    private val password: String,
) {
    /**
     * Each call reads LiveTvCache again with the credentials fixed at construction.
     */
    suspend operator fun invoke() =
        LiveTvCache.load(context, serverUrl, username, password)
}
