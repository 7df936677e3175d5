package com.galvotia.player.ui.live

import android.content.Context

// Peeks into the cache using the packed (category, hidden, limit) arguments.
internal class QuickLoader(
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
    private val password: String,
    private val quickArgs: Triple<String, Collection<String>, Int>,
) {
    /**
     * Triple order must match peek's parameters: category first, hidden set second, limit third.
     */
    suspend operator fun invoke() = LiveTvCache.peek(
        context, serverUrl, username, password,
        quickArgs.first, quickArgs.second, quickArgs.third,
    )
}
