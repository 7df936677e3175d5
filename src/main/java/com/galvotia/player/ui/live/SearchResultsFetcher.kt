/*
 * Builds a search snapshot of channels whose key at the same index contains the query and
 * categories whose name key does, skipping locked category ids and tagging the result with the
 * query.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Background search over the channel keys and the category names. */
internal class SearchResultsFetcher(
    private val keys: Array<String>,
    private val wanted: String,
    private val allChannels: List<XtreamLiveChannel>,
    private val locked: Set<String>,
    private val categoryEntries: List<CategoryEntry>,
) : suspend (kotlinx.coroutines.CoroutineScope) -> PortraitResults {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): PortraitResults {
        val chans = ArrayList<XtreamLiveChannel>()
        val seen = HashSet<Int>()
        for (i in keys.indices) {
            // Matching is case-sensitive, and an empty query matches every key.
            if (!keys[i].contains(wanted, false)) continue
            val c = allChannels.getOrNull(i) ?: continue
            if (c.categoryId in locked) continue
            // add returns false for a stream id already taken, so duplicates are dropped; the scan
            // stops once 150 channels are collected.
            if (seen.add(c.streamId)) {
                chans.add(c)
                if (chans.size >= 150) break
            }
        }
        val cats = ArrayList<CategoryEntry>()
        for (ce in categoryEntries) {
            if (ce.id !in locked && searchKey(ce.name).contains(wanted, false)) {
                cats.add(ce)
            }
        }
        @Suppress("UNCHECKED_CAST")
        return PortraitResults(cats.take(20), chans, wanted)
    }
}
