package com.galvotia.player.data.xtream

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

private suspend fun XtreamApi.fetchAllCategories(toAsk: List<String>, gate: Semaphore) = coroutineScope {
    // All requests start at once, the gate limits how many run, and results keep toAsk's order.
    toAsk.map {
        async {
            fetchCategoryChannels(gate, it)
        }
    }.map {
        it.await()
    }
}
