package com.galvotia.player.data.xtream

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Requests the live categories and the live streams concurrently and returns both as a pair.
 */
internal suspend fun XtreamApi.loadLiveDataBlock() = coroutineScope {
        val categories = async { requestJsonArray("get_live_categories") }
        val streams = async { requestJsonArray("get_live_streams") }

        // If either request throws, coroutineScope cancels the other one and rethrows.
        Pair(categories.await(), streams.await())
    }
