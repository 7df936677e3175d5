/*
 * Keeps a growing list of items fetched a page at a time from caller-supplied loaders, dropping
 * any item whose id is already shown. start resets the list, shows a cached first page at once
 * when the key has one, then swaps in the fresh first page and, when a count loader is given,
 * fetches a total. more appends the following pages. A generation counter discards results from a
 * superseded call, and only the shared cache is guarded by a lock.
 */
package com.galvotia.player.ui.vod

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import java.util.concurrent.CancellationException

/** Paged list state with a small per-key cache of the first page. */
class CatalogPager<T>(
    private val idOf: (T) -> Int,
) {
    /**
     * Bumped by each start; a load whose captured value no longer matches drops its result.
     */
    private var generation = 0
    private val seen = HashSet<Int>()

    val items = mutableStateListOf<T>()
    /**
     * Raw count of rows received so far, counted before duplicates are removed, so it follows the
     * source's own offsets.
     */
    private var offset = 0
    var total by mutableIntStateOf(0)
        private set
    /**
     * True when no further page will be requested; it starts true, so more does nothing before
     * start.
     */
    private var end = true
    var loading by mutableStateOf(false)
        private set

    private var loader: (suspend (Int, Int) -> List<T>)? = null

    private fun show(newItems: List<T>) {
        seen.clear()
        val unique = newItems.filter { seen.add(idOf(it)) }
        // One snapshot makes the clear and the refill visible together, so readers never see an
        // empty list in between.
        Snapshot.withMutableSnapshot {
            items.clear()
            items += unique
        }
    }

    /**
     * Turns any failure into default, but rethrows cancellation so a cancelled coroutine still
     * stops.
     */
    private suspend fun <R> safely(default: R, block: suspend () -> R): R = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        default
    }

    suspend fun start(
        totalLoader: (suspend () -> Int)?,
        pageSize: Int,
        cacheKey: String? = null,
        pageLoader: suspend (offset: Int, limit: Int) -> List<T>,
    ) {
        generation++
        val gen = generation
        loader = pageLoader
        loading = true

        val cached = if (cacheKey != null) {
            synchronized(memory) {
                memory[cacheKey]
            }
        } else {
            null
        }
        if (cached != null) {
            @Suppress("UNCHECKED_CAST")
            show(cached.items as List<T>)
            offset = cached.items.size
            // A restored list counts as complete until the fresh page decides otherwise.
            end = true
            total = cached.total
        }

        val fetched = safely<List<T>?>(null) { pageLoader(0, pageSize) }
        // Another start began during the load; its state wins, and this call leaves loading to it.
        if (gen != generation) return
        // The first page could not be loaded: the restored list stays on screen as it is
        if (fetched == null && cached != null) {
            loading = false
            return
        }
        val firstPage = fetched ?: emptyList()
        // Keep the restored list when the fresh first page has the same ids in the same order
        if (cached == null || firstPage.size != items.size ||
            !firstPage.indices.all { idOf(firstPage[it]) == idOf(items[it]) }
        ) show(firstPage)
        offset = firstPage.size
        // With pageSize 20, a first page of 12 rows ends paging, while a full page of 20 ends it
        // only when no count loader was given.
        end = totalLoader == null || firstPage.size < pageSize
        total = if (totalLoader == null || end) {
            items.size
        } else {
            // Until the count arrives, the cached total keeps the displayed number stable.
            cached?.total ?: items.size
        }
        loading = false
        keep(cacheKey, firstPage)

        val freshTotal = if (totalLoader != null && !end) {
            safely<Int?>(null) { totalLoader() }
        } else {
            null
        }
        if (gen != generation) return
        if (freshTotal != null) {
            // Never below the rows already shown: a count of 30 with 35 rows gives 35.
            total = maxOf(freshTotal, items.size)
            keep(cacheKey, firstPage)
        }
    }

    suspend fun more(pageSize: Int) {
        // The loading check also blocks overlapping calls, which would read the same offset.
        if (end || loading) return
        val currentLoader = loader ?: return
        val gen = generation
        loading = true
        val newItems = safely(emptyList()) { currentLoader(offset, pageSize) }
        if (gen != generation) return
        items += newItems.filter { seen.add(idOf(it)) }
        offset += newItems.size
        // A failed load yields an empty list, which also stops paging.
        end = newItems.size < pageSize
        if (end && total < items.size) total = items.size
        loading = false
    }

    private fun keep(cacheKey: String?, firstPage: List<T>) {
        // Empty pages are not stored, so a failed or empty load never replaces a useful entry.
        if (cacheKey == null || firstPage.isEmpty()) return
        synchronized(memory) {
            memory[cacheKey] = Cached(firstPage.toList(), total)
        }
    }

    /**
     * Items are untyped so one cache serves pagers of every element type; start casts them back.
     */
    class Cached(val items: List<Any?>, val total: Int)

    companion object {
        // Access-ordered map that drops the least recently used entry past 160 keys
        private val memory = object : LinkedHashMap<String, Cached>(96, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Cached>?) =
                size > 160
        }

        fun isCached(key: String) =
            synchronized(memory) {
                memory.containsKey(key)
            }

        fun prefill(key: String, firstPage: List<Any?>, total: Int) {
            if (firstPage.isEmpty()) return
            synchronized(memory) {
                // Prefill never replaces an existing entry, so data kept by a running pager wins.
                if (!memory.containsKey(key)) {
                    memory[key] = Cached(
                        firstPage.toList(),
                        maxOf(total, firstPage.size),
                    )
                }
            }
        }
    }
}
