package com.galvotia.player.data.xtream

import android.net.Uri
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

// A failed request yields an empty channel list for that category.
private suspend fun XtreamApi.fetchCategoryChannels(gate: Semaphore, id: String) = gate.withPermit {
    // The id is URI-encoded so characters like & cannot alter the query string.
    Pair(id, runCatching { parseChannels(requestJsonArray("get_live_streams", "&category_id=${Uri.encode(id)}")) }.getOrDefault(emptyList()))
}
