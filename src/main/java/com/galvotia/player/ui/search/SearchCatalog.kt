/*
 * Builds and caches a search index of live channels, movies and series for the active account,
 * with the live channels of the other playlist accounts merged in. load runs under a mutex and
 * computes a key from catalog save times, the settings hash and the lock state. It returns the
 * cached Data when that key matches, and otherwise calls build and stores the result. build
 * collects the base channels, keeps only visible and unlocked categories, and appends the other
 * accounts' channels with virtual ids. peek reads the cache without building, clear drops it, and
 * warm preloads it in the background.
 */
package com.galvotia.player.ui.search

import android.content.Context
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.live.applyChannelOverrides
import com.galvotia.player.ui.vod.VodRepo
import java.lang.ref.SoftReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object SearchCatalog {
    /**
     * The soft reference lets the runtime reclaim the catalog under memory pressure, after which
     * the next load rebuilds it. The field is volatile so that peek and clear on other threads see
     * the latest write.
     */
    @Volatile private var cached: SoftReference<Data>? = null

    suspend fun warm(context: Context, server: String, user: String, pass: String) {
        // Any exception, including cancellation, is dropped, so warm never throws.
        runCatching { load(context, server, user, pass, background = true) }
    }

    /**
     * The two channel arrays are parallel to channels by index. Entries before the base count
     * belong to the base account and the rest are merged. Each fold array holds SearchRank.fold of
     * the name at the same index.
     */
    class Data(
        val key: String,
        val primaryAcc: String,            // cuenta base de los keys de esta caché
        val channels: List<XtreamLiveChannel>,
        val channelSources: Array<String?>,              // paralelo: accId de origen, null = base
        val channelLabels: Array<String?>,               // paralelo: etiqueta de origen (merge), o null
        val channelFold: Array<String>,
        val movies: List<VodRepo.NameRef>,
        val movieFold: Array<String>,
        val movieLabels: VodRepo.SearchLabels,
        val series: List<VodRepo.NameRef>,
        val seriesFold: Array<String>,
        val seriesLabels: VodRepo.SearchLabels,
    )

    /**
     * Without this lock, two concurrent loads would both build. With it, the second caller waits
     * and then finds the fresh cache under an unchanged key.
     */
    private val mutex = Mutex()

    /**
     * Builds the search catalog from the visible, unlocked live channels of the base account
     * and the other accounts, plus the movie and series names.
     *
     * @param background true: the folding runs on [Warmup.dispatcher] instead of the default dispatcher.
     */
    private suspend fun build(
        context: Context, server: String, user: String, pass: String,
        key: String, background: Boolean = false,
    ): Data {
        val settings = AccountSettingsStore.current
        val base = LiveTvCache.load(context, server, user, pass)
        val cats = base?.categories ?: emptyList()
        var chans = base?.channels ?: emptyList()
        /**
         * An empty cache falls back to a network load, and a failed request leaves the list empty.
         */
        if (chans.isEmpty()) {
            chans = XtreamApi(server, user, pass).loadLiveData().getOrNull()?.channels ?: emptyList()
        }
        val locks = CategoryLocks
        val liveVisible = settings.live.visibleIds(cats.map { CategoryRef(it.categoryId, it.categoryName) }).toSet()
        val unlocked = liveVisible.filter { id ->
            val name = cats.firstOrNull { it.categoryId == id }?.categoryName.orEmpty()
            !locks.isLocked(context, "live", id, name)
        }.toSet()
        /**
         * A channel passes if no categories are known, if its category id is blank, or if its
         * category is visible and unlocked. For example, with an empty cats list every channel
         * passes.
         */
        var visible = chans.filter { cats.isEmpty() || it.categoryId.isBlank() || it.categoryId in unlocked }.applyChannelOverrides(settings.channels)
        // Unified: add the unlocked channels of the other accounts.
        val primary = PlaylistAccounts.active(context)
        val accounts = PlaylistAccounts.list(context)
        val others = accounts.filter { it.id != primary?.id }
        val baseCount = visible.size
        val srcAcc = ArrayList<String?>()
        val srcLbl = ArrayList<String?>()
        val merged = ArrayList<XtreamLiveChannel>()
        // The primary's current key: if one of the "others" shares it (case "the other account is itself"), don't merge it twice.
        val seen = HashSet<String>().apply { add(com.galvotia.player.data.xtream.CatalogDb.keyOf(server, user, pass)) }
        others.forEach { acc ->
            if (!seen.add(CatalogDb.keyOf(acc.serverUrl, acc.username, acc.password))) return@forEach
            // An account whose cache fails to load is skipped instead of failing the whole build.
            val other = runCatching { LiveTvCache.load(context, acc.serverUrl, acc.username, acc.password) }.getOrNull() ?: return@forEach
            val slot = MergedLive.slotOf(context, acc.id)
            // Locks are checked against the virtual category id, so a lock on a merged category
            // does not affect the base category with the same raw id.
            val accLocked = other.categories.filter { c ->
                locks.isLocked(context, "live", MergedLive.virtualCategoryId(slot, c.categoryId), c.categoryName)
            }.map { it.categoryId }.toHashSet()
            other.channels.filter { it.categoryId !in accLocked }.forEach { c ->
                merged += c.copy(
                    streamId = MergedLive.virtualIdFor(context, acc.id, c.streamId),
                    categoryId = MergedLive.virtualCategoryId(slot, c.categoryId),
                )
                // Both lists grow in step with merged, so index i in all three describes the same
                // channel.
                srcAcc += acc.id; srcLbl += acc.label
            }
            // This is a cancellation checkpoint between accounts, because each account's load can
            // be slow.
            coroutineContext.ensureActive()
        }
        // Etiquetas SOLO si el merge añadió algo; con 1 cuenta todo es null.
        val primaryLabel = if (merged.isNotEmpty() && primary != null) primary.label else null
        visible = visible + merged
        /**
         * Example: with baseCount 3 and 2 merged channels from account a, sources become [null,
         * null, null, a, a] and labels become [primaryLabel ×3, a's label ×2].
         */
        val channelSources = arrayOfNulls<String>(visible.size)
        val channelLabels = arrayOfNulls<String>(visible.size)
        for (i in 0 until baseCount) channelLabels[i] = primaryLabel
        for (i in merged.indices) {
            channelSources[baseCount + i] = srcAcc[i]
            channelLabels[baseCount + i] = srcLbl[i]
        }
        coroutineContext.ensureActive()
        val (movies, movieLabels) = VodRepo.collectSearchNames(context, "vod", server, user, pass) { list ->
            settings.movies.visibleIds(list.map { CategoryRef(it.categoryId, it.categoryName) }).filter { id ->
                val name = list.firstOrNull { it.categoryId == id }?.categoryName.orEmpty()
                !locks.isLocked(context, "movie", id, name)
            }.toSet()
        }
        coroutineContext.ensureActive()
        val (series, seriesLabels) = VodRepo.collectSearchNames(context, "series", server, user, pass) { list ->
            settings.series.visibleIds(list.map { CategoryRef(it.categoryId, it.categoryName) }).filter { id ->
                val name = list.firstOrNull { it.categoryId == id }?.categoryName.orEmpty()
                !locks.isLocked(context, "series", id, name)
            }.toSet()
        }
        coroutineContext.ensureActive()
        /**
         * Folding every name is the CPU-heavy step. Warm-up uses the Warmup dispatcher so that it
         * does not compete on Default.
         */
        return withContext(if (background) Warmup.INSTANCE.dispatcher else Dispatchers.Default) {
            Data(key, CatalogDb.keyOf(server, user, pass), visible, channelSources, channelLabels,
                Array(visible.size) { SearchRank.fold(visible[it].name) },
                movies, Array(movies.size) { SearchRank.fold(movies[it].name) }, movieLabels,
                series, Array(series.size) { SearchRank.fold(series[it].name) }, seriesLabels)
        }
    }

    /** Returns the cached catalog if it was built for this base account. */
    fun peek(server: String, user: String, pass: String): Data? {
        // The cache is only returned for the same base credentials. It may be stale relative to
        // settings, because the full key is not checked here.
        val d = cached?.get() ?: return null
        return d.takeIf { it.primaryAcc == com.galvotia.player.data.xtream.CatalogDb.keyOf(server, user, pass) }
    }

    /** Cache key: changes when any account's catalog, the account settings or the parental locks change. */
    private fun keyOf(context: Context, server: String, user: String, pass: String): String {
        // The key joins the base key with, for each account, "|key:live:vod:series" save times,
        // followed by the live cache time, the settings hash and the lock state.
        val sb = StringBuilder(com.galvotia.player.data.xtream.CatalogDb.keyOf(server, user, pass))
        for (p in PlaylistAccounts.list(context)) {
            val k = CatalogDb.keyOf(p.serverUrl, p.username, p.password)
            sb.append('|').append(k).append(':')
                .append(com.galvotia.player.data.xtream.CatalogDb.savedAt(context, k, "live")).append(':')
                .append(com.galvotia.player.data.xtream.CatalogDb.savedAt(context, k, "vod")).append(':')
                .append(com.galvotia.player.data.xtream.CatalogDb.savedAt(context, k, "series"))
        }
        sb.append('|').append(LiveTvCache.savedAt(context, server, user, pass))
            .append('|').append(AccountSettingsStore.current.hashCode())
        val security = SettingsStore.current
        // The locks are loaded before CategoryLocks.locked is hashed, so the key reflects the
        // stored state.
        CategoryLocks.ensure(context)
        sb.append('|').append(security.parentalPin.isNotEmpty()).append(security.lockAdult).append(CategoryLocks.locked.hashCode())
        return sb.toString()
    }

    suspend fun load(
        context: Context,
        server: String,
        user: String,
        pass: String,
        background: Boolean = false,
    ): Data {
        return withContext(if (background) Warmup.INSTANCE.dispatcher else Dispatchers.IO) {
            mutex.withLock {
                // The account settings must be loaded before keyOf and build read
                // AccountSettingsStore.current.
                AccountSettingsStore.ensure(context, server, user)
                val key = keyOf(context, server, user, pass)
                // On a key match, the return leaves withContext directly, and withLock still
                // releases the mutex.
                cached?.get()?.let { if (it.key == key) return@withContext it }
                build(context, server, user, pass, key, background).also { cached = SoftReference(it) }
            }
        }
    }

    /**
     * The next load after this call rebuilds, and peek returns null until then.
     */
    fun clear() { cached = null }

}
