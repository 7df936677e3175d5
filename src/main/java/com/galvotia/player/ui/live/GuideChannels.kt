package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.xtream.EpgOverrides
import com.galvotia.player.data.xtream.EpgRepository
import com.galvotia.player.data.xtream.SourceKey
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.common.FavoritesStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * One cached, account-scoped load of the Live TV channel list.
 *
 * Keeps a single in-memory result keyed by the active account and the merged-source
 * selection, with EPG overrides, header-row filtering and hidden categories applied.
 */
object GuideChannels {

    @Volatile private var last: Snapshot? = null
    @Volatile private var lastAt: Long = 0L
    // Key the cache on the account AND the merged-source selection, so adding a second
    // source re-triggers a load that includes it.
    @Volatile private var lastKey: String = ""
    private var lastFilterKey: Int = -1

    data class Snapshot(
        val channels: List<XtreamLiveChannel>,
        val categoryNames: Map<String, String>,
        val api: XtreamApi?,
    )

    private val lock = Mutex()
    /**
     * 30 × 60,000 = 1,800,000 ms.
     */
    private const val TTL_MS = 30 * 60_000L

    /**
     * The mutex serialises loads, so concurrent callers wait and can then hit the fresh cache.
     */
    suspend fun load(context: Context, force: Boolean = false): Snapshot = lock.withLock {
        // With no active account, an empty snapshot returns without touching the cache.
        val active = PlaylistAccounts.active(context) ?: return Snapshot(emptyList(), emptyMap(), null)
        // The active account is excluded so its channels are not merged in twice.
        val extraSources = MergedSources.selected(context).filter { it.id != active.id }
        val key = active.id + "|" + extraSources.joinToString(",") { it.id }
        val now = System.currentTimeMillis()
        val section = AccountSettingsStore.peek(context, active.serverUrl, active.username)
            .section(CatalogSection.LIVE)
        // Only the hash of the hidden set is kept, so any change to hidden categories forces a
        // reload.
        val filterKey = section.hidden.hashCode()
        // Restore the persisted guide data for this source key.
        withContext(Dispatchers.IO) { GuideData.restore(context, key) }
        val cur = last
        // Reuse needs every condition to hold. An empty list is never reused, so a failed or empty
        // load is retried on the next call.
        if (cur != null && !force && key == lastKey && filterKey == lastFilterKey && now - lastAt < TTL_MS && cur.channels.isNotEmpty()) {
            return cur
        }
        // The network/parse work runs off the calling thread.
        val fresh = withContext(Dispatchers.IO) {
            val snap = runCatching {
                LiveTvCache.load(context, active.serverUrl, active.username, active.password)
            }.getOrNull()
            val namesMap = HashMap<String, String>()
            snap?.categories?.forEach { namesMap[it.categoryId] = it.categoryName }
            var channels: List<XtreamLiveChannel> = snap?.channels ?: emptyList()

            // Merged secondary sources. Best-effort: a failed merge keeps the main list.
            if (extraSources.isNotEmpty()) {
                runCatching {
                    MergedLive.load(context, active, extraSources, cacheOnly = true)
                }.onSuccess { merged ->
                    merged.first.forEach { namesMap[it.categoryId] = it.categoryName }
                    channels = channels + merged.second
                }
                // A channel without a guide id takes the id of a same-named channel (merged sources).
                MergedLive.indexEpg(channels)
                channels = MergedLive.shareEpgIds(channels)
            }

            // If overrides fail, the unmodified list is kept.
            channels = runCatching { EpgOverrides.apply(context, channels) }.getOrDefault(channels)
            // Drop hidden categories and the category header rows themselves.
            val hiddenIds = section.hiddenIdsAmong(namesMap.map { (id, name) -> CategoryRef(id, name) })
            val visible = channels.filter { !isCategoryHeaderChannelFast(it, emptySet()) && it.categoryId !in hiddenIds }
            // Used to attach EPG below.
            val api = XtreamApi(active.serverUrl, active.username, active.password)
            Snapshot(visible, namesMap, api)
        }
        // lastAt takes the time from before the load, so the 30-minute TTL counts from when
        // loading started.
        last = fresh; lastAt = now; lastKey = key; lastFilterKey = filterKey
        // Attach EPG for the now-current source; failures are ignored.
        fresh.api?.let { runCatching { EpgRepository.attach(context, it) } }
        fresh
    }

    /**
     * The channels that are favorites or in user categories, favorites first.
     */
    fun priority(context: Context, list: List<XtreamLiveChannel>): List<XtreamLiveChannel> {
        // With duplicate stream ids, the last channel wins.
        val byId = list.associateBy { it.streamId }
        val activeId = PlaylistAccounts.activeId(context)
        val priorityIds = linkedSetOf<Int>().apply {
            addAll(runCatching { FavoritesStore.load(context, "livestream_favorites") }.getOrDefault(emptyList()))
            // User-category entries from another source map to that source's merged
            // virtual id; entries from the active source keep the real stream id.
            runCatching { UserCategories.list(context) }.getOrDefault(emptyList()).flatMap { it.items }.forEach { key ->
                val parsed = SourceKey.parse(key) ?: return@forEach
                val (source, streamId) = parsed
                add(if (source == activeId) streamId.toInt() else MergedLive.virtualIdFor(context, source, streamId.toInt()))
            }
        }
        // The linked set keeps favorites before user-category entries and drops duplicates. Ids
        // not in the list are skipped.
        return priorityIds.mapNotNull { byId[it] }
    }
}
