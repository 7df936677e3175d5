package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.i18n.tr
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.R
import android.widget.Toast
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.CatalogCache
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.ui.common.BackgroundContentUpdate
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.search.Warmup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Logica unificata dei cataloghi VOD (film e serie), compresa la fusione tra
 * accessi collegati.
 */
object VodRepo {

    /** Un accesso collegato, con il suo slot dentro l'account principale. */
    class Other(
        val account: PlaylistAccount,
        val acc: String,
        val slot: Int
    )

    /** Un nome trovato dalla ricerca, con l'accesso da cui viene. */
    class NameRef(
        val account: PlaylistAccount?,
        val acc: String,
        val slot: Int,
        val id: Int,
        val name: String
    )

    /** Etichette da applicare ai risultati della ricerca unita. */
    class SearchLabels(
        val signature: String,
        val primaryLabel: String?,
        val primarySlot: Int,
        val slots: Map<String, Int>
    )

    /** Tutto cio' che serve per pescare dai cataloghi uniti. */
    class Setup(
        val primaryAcc: String,
        val others: List<Other>,
        /** Categorie dell'account principale (id reali). */
        val categories: List<XtreamLiveCategory>,
        /** Categorie degli accessi collegati, gia' fuse (id virtuali). */
        val extraCategories: List<XtreamLiveCategory>,
        /** Id categoria virtuale -> (acc, id reale). */
        val virtualCategories: Map<String, Pair<String, String>>
    ) {
        /**
         * The primary account always comes first, followed by the linked accesses in list order.
         */
        val accs: List<String> = listOf(primaryAcc) + others.map { it.acc }
        val primaryCategoryIds: Set<String> = categories.mapTo(HashSet()) { it.categoryId }

        fun otherOf(acc: String): Other? = others.find { it.acc == acc }
    }

    /** Primi elementi del catalogo mostrati subito, mentre il resto arriva adagio. */
    const val FIRST_PAGE = 120

    /** Quanti ne aggiunge ogni volta che si scorre il catalogo già arrivato. */
    const val NEXT_PAGE = 240

    /** Dimensione delle fette lette per trovare i vicini, e quante al massimo. */
    private const val NEIGHBOR_PAGE = 400
    private const val NEIGHBOR_MAX_PAGES = 75

    /** Quanti risultati al massimo per una ricerca. */
    private const val SEARCH_LIMIT = 3000

    /** Ampiezza di uno slot negli id virtuali. */
    private const val SLOT_SPAN = 10000000

    /** Ultimo setup costruito, per film e per serie. */
    @Volatile
    internal var lastMovies: Setup? = null

    /**
     * These fields are written from IO threads and read by the peek functions on any thread. The
     * last build to finish wins.
     */
    @Volatile
    internal var lastSeries: Setup? = null

    /** Una query eseguibile sui cataloghi VOD, unito o di un singolo account. */
    suspend fun moviePage(
        context: Context, s: Setup, sel: CatalogDb.Selection,
        offset: Int, limit: Int, query: String? = null
    ): List<XtreamVodStream> = withContext(Dispatchers.IO) {
        CatalogDb.moviePage(context, sel, offset, limit, query).map { showMovie(s, it) }
    }

    /**
     * No Setup is passed because the selection already lists the accesses to count.
     */
    suspend fun movieCount(context: Context, sel: CatalogDb.Selection): Int =
        withContext(Dispatchers.IO) { CatalogDb.movieCount(context, sel) }

    suspend fun seriesPage(
        context: Context, s: Setup, sel: CatalogDb.Selection,
        offset: Int, limit: Int, query: String? = null
    ): List<XtreamSeries> = withContext(Dispatchers.IO) {
        CatalogDb.seriesPage(context, sel, offset, limit, query).map { showSeries(s, it) }
    }

    suspend fun seriesCount(context: Context, sel: CatalogDb.Selection): Int =
        withContext(Dispatchers.IO) { CatalogDb.seriesCount(context, sel) }

    /**
     * A search always starts at offset 0 and returns at most SEARCH_LIMIT = 3000 items.
     */
    suspend fun movieSearch(context: Context, s: Setup, sel: CatalogDb.Selection, query: String): List<XtreamVodStream> =
        moviePage(context, s, sel, 0, SEARCH_LIMIT, query)

    suspend fun seriesSearch(context: Context, s: Setup, sel: CatalogDb.Selection, query: String): List<XtreamSeries> =
        seriesPage(context, s, sel, 0, SEARCH_LIMIT, query)

    /** تحميل أفلام بمعرّفات افتراضية (≥0 للأساسي، <0 للضيوف). */
    suspend fun moviesByIds(context: Context, setup: Setup, ids: List<Int>): List<XtreamVodStream> =
        withContext(Dispatchers.IO) {
            if (ids.isEmpty()) return@withContext emptyList()
            val byId = HashMap<Int, XtreamVodStream>()
            // الأساسي: مباشرة بالمعرّف
            byId.putAll(CatalogDb.moviesByIds(context, setup.primaryAcc, ids.filter { it >= 0 }))
            // الضيوف: نترجم المعرّف الافتراضي إلى الحقيقي لكل حساب ونحمّل بالمعرّف
            val guestVids = ids.filter { it < 0 }
            // Negative ids belong to guests; each guest maps them to its own real ids, and ids it doesn't
            // know are skipped.
            if (guestVids.isNotEmpty()) {
                for (other in setup.others) {
                    val reals = realIds(context, other, guestVids, "vod")
                    if (reals.isNotEmpty()) {
                        CatalogDb.moviesByIds(context, other.acc, reals.keys).forEach { (r, m) ->
                            val v = reals[r] ?: return@forEach
                            MergedVod.registerMovie(v, other.account, m)
                            // Re-keyed to the virtual id and the slot's category so guest movies never
                            // collide with primary ones.
                            byId[v] = m.copy(
                                streamId = v, categoryId = MergedLive.virtualCategoryId(other.slot, m.categoryId)
                            )
                        }
                    }
                }
            }
            // Keeps the input order, drops ids that were not found, and keeps duplicates once.
            ids.mapNotNull { byId[it] }.distinctBy { it.streamId }
        }

    suspend fun seriesByIds(context: Context, setup: Setup, ids: List<Int>): List<XtreamSeries> =
        withContext(Dispatchers.IO) {
            if (ids.isEmpty()) return@withContext emptyList()
            val byId = HashMap<Int, XtreamSeries>()
            // Non-negative ids belong to the primary account and are fetched in one query.
            CatalogDb.seriesByIds(context, setup.primaryAcc, ids.filter { it >= 0 }).forEach { byId[it.key] = it.value }
            // Negative ids are virtual ids of series from merged accounts.
            val virtualOnes = ids.filter { it < 0 }
            if (virtualOnes.isNotEmpty()) {
                for (other in setup.others) {
                    val realToVirtual = realIds(context, other, virtualOnes, "series")
                    if (realToVirtual.isEmpty()) continue
                    for ((real, series) in CatalogDb.seriesByIds(context, other.acc, realToVirtual.keys)) {
                        // realIds maps each real id to its virtual one; unmatched real ids are skipped.
                        val virtual = realToVirtual[real] ?: continue
                        MergedVod.registerSeries(virtual, other.account, series)
                        // The copy carries the virtual id so it lands under the key the caller asked for.
                        byId[virtual] = series.copy(
                            seriesId = virtual,
                            categoryId = MergedLive.virtualCategoryId(other.slot, series.categoryId),
                        )
                    }
                }
            }
            // Output keeps the order of ids; missing ids are dropped and repeated ids appear once.
            ids.mapNotNull { byId[it] }.distinctBy { it.seriesId }
        }

    /** Ultimi film aggiunti nelle categorie indicate. */
    suspend fun recentMovies(
        setup: Setup, visibleIds: Set<String>, context: Context, perSource: Int
    ): List<XtreamVodStream> {
        val sel = selection(setup, "ALL", visibleIds, SortMode.ADDED)
        // Each account gives its newest perSource movies, then all are merged newest first. For
        // example, 3 accounts with perSource 20 give up to 60 movies.
        return setup.accs.flatMap { accKey ->
            CatalogDb.moviePage(context, CatalogDb.Selection(listOf(accKey), visible = sel.visible, sort = sel.sort), 0, perSource)
                .map { showMovie(setup, it) }
        }.sortedByDescending { it.addedTimestamp }
    }

    /**
     * Each account gets its own page of up to perSource newest series, so the result can hold accounts
     * × perSource items.
     */
    suspend fun recentSeries(setup: Setup, visibleIds: Set<String>, context: Context, perSource: Int): List<XtreamSeries> {
        val sel = selection(setup, "ALL", visibleIds, SortMode.ADDED)
        val merged = setup.accs.flatMap { acc ->
            CatalogDb.seriesPage(context, CatalogDb.Selection(listOf(acc), visible = sel.visible, sort = sel.sort), 0, perSource)
                .map { showSeries(setup, it) }
        }
        // Per-account pages are sorted separately; this re-sort interleaves them newest first.
        return merged.sortedByDescending { it.lastModified }
    }

    /** Film dei riferimenti trovati dalla ricerca, con id virtuali per gli accessi collegati. */
    suspend fun moviesForRefs(context: Context, refs: List<NameRef>): List<XtreamVodStream> =
        withContext(Dispatchers.IO) {
            val byKey = HashMap<String, XtreamVodStream>()
            // One query per account; the "acc|id" key keeps equal ids from different accounts apart.
            refs.groupBy { it.acc }.forEach { (accKey, group) ->
                CatalogDb.moviesByIds(context, accKey, group.map { it.id }).forEach { (id, m) ->
                    byKey["$accKey|$id"] = m
                }
            }
            refs.mapNotNull { r ->
                var m = byKey["${r.acc}|${r.id}"] ?: return@mapNotNull null
                // Refs without an account stay as stored; the others get the virtual id and category of
                // their slot.
                r.account?.let { a ->
                    val v = MergedLive.virtualId(r.slot, a.id, m.streamId)
                    MergedVod.registerMovie(v, a, m)
                    m = m.copy(streamId = v, categoryId = MergedLive.virtualCategoryId(r.slot, m.categoryId))
                }
                m
            }
        }

    suspend fun seriesForRefs(context: Context, refs: List<NameRef>): List<XtreamSeries> =
        withContext(Dispatchers.IO) {
            val byKey = HashMap<String, XtreamSeries>()
            // One lookup per account instead of one per ref.
            refs.groupBy { it.acc }.forEach { (acc, accRefs) ->
                CatalogDb.seriesByIds(context, acc, accRefs.map { it.id })
                    .forEach { (id, series) -> byKey["$acc|$id"] = series }
            }
            // Output keeps the order of refs; refs with no stored series are dropped.
            refs.mapNotNull { ref ->
                val series = byKey["${ref.acc}|${ref.id}"]?.let { series ->
                    ref.account?.let { account ->
                        val virtual = MergedLive.virtualId(ref.slot, account.id, series.seriesId)
                        // Only refs carrying an account get a virtual id and registration; others pass
                        // through unchanged.
                        MergedVod.registerSeries(virtual, account, series)
                        series.copy(seriesId = virtual, categoryId = MergedLive.virtualCategoryId(ref.slot, series.categoryId))
                    } ?: series
                } ?: return@mapNotNull null
                series
            }
        }

    /** Sorts a list in memory the way the catalogue sorts: A→Z by collator, rating and newest first. */
    fun sortMovies(list2: List<XtreamVodStream>, mode: SortMode): List<XtreamVodStream> {
        when (mode) {
            SortMode.NAME -> {
                val nameOrder = nameOrder
                return list2.sortedWith(object : Comparator<XtreamVodStream> {
                    override fun compare(o: XtreamVodStream?, p1: XtreamVodStream?): Int {
                        // Names are trimmed, so leading spaces don't affect order.
                        return nameOrder.compare(
                            o!!.name.trim(),
                            p1!!.name.trim()
                        )
                    }
                })
            }

            SortMode.RATING -> {
                return list2.sortedWith(object : Comparator<XtreamVodStream> {
                    override fun compare(o: XtreamVodStream?, p1: XtreamVodStream?): Int {
                        // Arguments are swapped for descending order; unparsable ratings become
                        // -1.0 and sort last.
                        val first = p1!!.rating.toDoubleOrNull() ?: -1.0
                        val second = o!!.rating.toDoubleOrNull() ?: -1.0
                        return compareValues(first, second)
                    }
                })
            }

            SortMode.ADDED -> {
                return list2.sortedWith(object : Comparator<XtreamVodStream> {
                    override fun compare(o: XtreamVodStream?, p1: XtreamVodStream?): Int {
                        // Swapped arguments put the newest addedTimestamp first.
                        return compareValues(p1!!.addedTimestamp, o!!.addedTimestamp)
                    }
                })
            }

            SortMode.DEFAULT -> return list2
        }
    }

    /** Chiave in memoria del conteggio di un elenco. */
    fun movieCacheKey(sel: CatalogDb.Selection) = "movies|${CatalogDb.selectionKey(sel)}"
    fun seriesCacheKey(sel: CatalogDb.Selection) = "series|${CatalogDb.selectionKey(sel)}"

    /** Vicino precedente e successivo di un film o di una serie nell'elenco selezionato. */
    suspend fun movieNeighbors(
        context: Context, s: Setup, sel: CatalogDb.Selection, targetId: Int,
        skip: (XtreamVodStream) -> Boolean
    ): Pair<XtreamVodStream?, XtreamVodStream?> =
        neighbors({ offset, limit -> moviePage(context, s, sel, offset, limit) }, { it.streamId }, targetId, skip)
    suspend fun seriesNeighbors(
        context: Context, s: Setup, sel: CatalogDb.Selection, targetId: Int,
        skip: (XtreamSeries) -> Boolean
    ): Pair<XtreamSeries?, XtreamSeries?> =
        neighbors({ offset, limit -> seriesPage(context, s, sel, offset, limit) }, { it.seriesId }, targetId, skip)

    /** Previous and next series around [series] in its own category, skipping locked categories. */
    suspend fun seriesNeighbors(
        context: Context, s: Setup, series: XtreamSeries, lockedIds: Set<String>
    ): Pair<XtreamSeries?, XtreamSeries?> = runCatching {
        seriesNeighbors(context, s, selection(s, series.categoryId, emptySet(), SortMode.DEFAULT), series.seriesId) {
            it.categoryId in lockedIds
        }
    }.getOrDefault(null to null)

    /**
     * ממשיך מהפרק שמחזיר resume; אחרת — הראשון; הרשימה המלאה עוברת לנגן. Null (after a
     * message) when the series has no episodes.
     */
    suspend fun firstEpisode(
        context: Context, serverUrl: String, username: String, password: String,
        series: XtreamSeries, lockedVodIds: Set<String>, language: AppLanguage,
    ): PlayingEpisode? {
        // A failed fetch becomes null, giving an empty list and the failure toast.
        val detail = runCatching {
            MergedVod.seriesDetail(context, series.seriesId, XtreamApi(serverUrl, username, password))
        }.getOrNull()
        val all = ArrayList<XtreamEpisode>()
        // Episodes are flattened in the map's season order, so first() is the first episode of
        // the first season listed.
        detail?.episodesBySeason?.values?.forEach { all.addAll(it) }
        if (all.isEmpty()) {
            withContext(Dispatchers.Main) {
                Toast.makeText(context, tr(language, R.string.playback_start_failed), Toast.LENGTH_SHORT).show()
            }
            return null
        }
        val resumeEp = withContext(Dispatchers.IO) { firstResumableEpisode(all, context) }
        // Series from locked categories are kept out of history.
        if (series.categoryId !in lockedVodIds) {
            WatchHistory.add(context, "galvotia_history_series", series.seriesId)
        }
        return PlayingEpisode(series, resumeEp ?: all.first(), resumeEp == null, all)
    }

    /**
     * Vicino precedente e successivo di un elemento, pescando a fette dalle query
     * del repository. Gli elementi che il chiamante scarta non contano come vicini.
     *
     * Oltre la soglia di fette si rinuncia al successivo.
     */
    private suspend fun <T> neighbors(
        fetch: suspend (offset: Int, limit: Int) -> List<T>,
        idOf: (T) -> Int,
        targetId: Int,
        skip: (T) -> Boolean
    ): Pair<T?, T?> {
        var offset = 0
        var prev: T? = null
        var after = false
        // This reads at most NEIGHBOR_MAX_PAGES * NEIGHBOR_PAGE = 75 * 400 = 30000 items. If the
        // target is found but nothing acceptable follows within that window, next is null.
        repeat(NEIGHBOR_MAX_PAGES) {
            val page = fetch(offset, NEIGHBOR_PAGE)
            for (item in page) {
                if (after) {
                    // After the target, skipped items are passed over and the first kept item
                    // becomes next. prev stays the last kept item before the target.
                    if (!skip(item)) return prev to item
                    continue
                }
                // Only the first item whose id matches counts as the target. Later duplicates are
                // treated as ordinary items.
                if (idOf(item) == targetId) after = true
                else if (!skip(item)) prev = item
            }
            // A short page means the list has ended. prev is returned only if the target was seen,
            // so a missing target gives (null, null).
            if (page.size < NEIGHBOR_PAGE) return (if (after) prev else null) to null
            offset += page.size
        }
        return (if (after) prev else null) to null
    }

    /** Come [neighbors], ma su un elenco gia' in memoria. */
    fun <T> listNeighbors(list: List<T>, idOf: (T) -> Int, targetId: Int, skip: (T) -> Boolean): Pair<T?, T?> {
        // Only the first item with a matching id is used. If no item matches, the result is (null,
        // null).
        val index = list.indexOfFirst { idOf(it) == targetId }
        if (index < 0) return null to null
        val prev = (index - 1 downTo 0).asSequence().map { list[it] }.firstOrNull { !skip(it) }
        val next = (index + 1 until list.size).asSequence().map { list[it] }.firstOrNull { !skip(it) }
        return prev to next
    }

    /** Lo stesso setup dell'ultima volta per questo account: solo memoria, niente lavoro. */
    fun peekMovies(server: String, user: String, pass: String): Setup? {
        val s = lastMovies ?: return null
        // Only the last setup of each kind is kept. A different account gives null, and a setup
        // built with isPrimary = false can be returned here without its linked accesses.
        return s.takeIf { s.primaryAcc == CatalogDb.keyOf(server, user, pass) }
    }
    fun peekSeries(server: String, user: String, pass: String): Setup? {
        val s = lastSeries ?: return null
        return s.takeIf { s.primaryAcc == CatalogDb.keyOf(server, user, pass) }
    }

    /**
     * Accessi collegati utilizzabili per i VOD, in ordine di elenco, gia' senza
     * doppioni (lo stesso acc resta una volta sola), piu' l'account
     * principale. [acc] e' quello da escludere (l'account aperto).
     */
    private fun othersOf(context: Context, acc: String): Pair<PlaylistAccount?, List<Other>> {
        val (primary, list) = MergedVod.others(context)
        val all = list.map { Other(it, CatalogDb.keyOf(it.serverUrl, it.username, it.password), MergedLive.slotOf(context, it.id)) }
        // The open account is removed before distinctBy runs. When two entries share an acc, the
        // first one in list order is kept.
        return primary to all.filter { it.acc != acc }.distinctBy { it.acc }
    }

    /**
     * Setup con le categorie dell'account principale e quelle, rese virtuali,
     * degli accessi collegati che hanno gia' il catalogo [kind] salvato.
     */
    private fun buildSetup(context: Context, primaryAcc: String, kind: String, others: List<Other>): Setup {
        val categories = CatalogDb.categories(context, primaryAcc, kind)
        // Linked accesses with no saved catalog of this kind are left out of Setup.others. Their
        // rows then fall through showMovie or showSeries unchanged, and their categories are not
        // listed.
        val ready = others.filter { CatalogDb.savedAt(context, it.acc, kind) > 0L }
        val extra = ArrayList<XtreamLiveCategory>()
        val virtual = HashMap<String, Pair<String, String>>()
        for (other in ready) {
            for (category in CatalogDb.categories(context, other.acc, kind)) {
                val id = MergedLive.virtualCategoryId(other.slot, category.categoryId)
                virtual[id] = other.acc to category.categoryId
                extra.add(category.copy(categoryId = id))
            }
        }
        return Setup(primaryAcc, ready, categories, extra, virtual)
    }

    /** Setup dei film; con [download] scarica prima il catalogo dell'account se manca. */
    suspend fun movieSetup(
        context: Context, serverUrl: String, username: String,
        password: String, download: Boolean = true
    ): Setup = withContext(Dispatchers.IO) {
        // Download errors are ignored on purpose so the stored catalog is still shown.
        if (download) runCatching {
            ensureMovies(context, serverUrl, username, password)   // نتجاهل الخطأ: ما هو مخزّن يُعرَض
        }
        val primary = CatalogDb.keyOf(serverUrl, username, password)
        val (primaryAccount, others) = othersOf(context, primary)
        val setup = buildSetup(context, primary, "vod", others)
        MergedVod.prepareMovies(
            setup.accs.joinToString("|"),
            if (setup.others.isNotEmpty() && primaryAccount != null) primaryAccount.label else null,
            primaryAccount?.let { MergedLive.slotOf(context, it.id) } ?: 0,
            setup.others.associate { it.account.id to it.slot },
            setup.virtualCategories.mapValues { (_, c) ->
                setup.otherOf(c.first)?.account?.label.orEmpty()
            }
        )
        // Cached only after MergedVod is prepared with this same setup.
        lastMovies = setup
        setup
    }

    suspend fun seriesSetup(
        context: Context, serverUrl: String, username: String, password: String, download: Boolean = true
    ): Setup = withContext(Dispatchers.IO) {
        // A failed download is ignored, so setup proceeds with whatever is already stored.
        if (download) runCatching { ensureSeries(context, serverUrl, username, password) }
        val key = CatalogDb.keyOf(serverUrl, username, password)
        val (account, others) = othersOf(context, key)
        val setup = buildSetup(context, key, "series", others)
        MergedVod.prepareSeries(
            setup.accs.joinToString("|"),
            setup.others.takeIf { it.isNotEmpty() && account != null }?.let { account!!.label },
            account?.let { MergedLive.slotOf(context, it.id) } ?: 0,
            setup.others.associate { it.account.id to it.slot },
            setup.virtualCategories.mapValues { (_, virtualCategory) ->
                val other = setup.otherOf(virtualCategory.first)
                // A virtual category with no matching account gets an empty label.
                other?.account?.label ?: ""
            },
        )
        lastSeries = setup
        setup
    }

    /** Selezione per una categoria (o "ALL" con [catIds]) nell'ordine [sort]. */
    fun selection(s: Setup, categoryId: String, catIds: Set<String>, sort: SortMode): CatalogDb.Selection {
        val order = when (sort) {
            SortMode.DEFAULT -> 0
            SortMode.ADDED -> 1
            SortMode.RATING -> 2
            SortMode.NAME -> 3
        }
        if (categoryId == "ALL") {
            // Categorie divise per acc: quelle virtuali tornano al loro accesso.
            val byAcc = HashMap<String, MutableSet<String>>()
            // Every access in accs starts with an empty set, so an access with no chosen category
            // still appears in the map. A virtual category still reaches its access through
            // getOrPut.
            for (acc in s.accs) byAcc[acc] = HashSet()
            for (id in catIds) {
                val virtual = s.virtualCategories[id]
                if (virtual != null) {
                    byAcc.getOrPut(virtual.first) { HashSet() }.add(virtual.second)
                    continue
                }
                byAcc.getOrPut(s.primaryAcc) { HashSet() }.add(id)
            }
            return CatalogDb.Selection(s.accs, null, byAcc, order)
        }
        // Any id not found among the virtual categories is taken as a real category of the primary
        // account.
        val single = s.virtualCategories[categoryId] ?: (s.primaryAcc to categoryId)
        return CatalogDb.Selection(s.accs, single, null, order)
    }

    /** تسخين الصفحة الأولى من الأقسام خلفياً؛ تُتجاهَل الأخطاء. */
    suspend fun prefetchFirstPages(
        context: Context, setup: Setup, series: Boolean,
        categoryIds: List<String>, visibleIds: Set<String>, sort: SortMode, gated: Boolean
    ) = withContext(if (gated) Warmup.INSTANCE.dispatcher else Dispatchers.IO) {
        // With gated set, the work runs on Warmup.dispatcher instead of IO.
        for (catId in categoryIds) {
            // Stops between categories once the caller is cancelled.
            currentCoroutineContext().ensureActive()
            // These two lists are not plain categories, so they are not prefetched.
            if (catId == "RECENT" || catId == "FAVORITES") continue
            val selection = selection(setup, catId, visibleIds, sort)
            val key = if (series) seriesCacheKey(selection) else movieCacheKey(selection)
            // A page that is already cached is not loaded again.
            if (CatalogPager.isCached(key)) continue
            runCatching {
                if (series) {
                    val items = CatalogDb.seriesPage(context, selection, 0, FIRST_PAGE)
                        .map { showSeries(setup, it) }
                    // A short page is the whole category: 37 items means a total of 37 with no count
                    // query. A full page of 120 needs the count.
                    val total = if (items.size < FIRST_PAGE) items.size
                                else CatalogDb.seriesCount(context, selection)
                    CatalogPager.prefill(key, items, total)
                } else {
                    val items = CatalogDb.moviePage(context, selection, 0, FIRST_PAGE)
                        .map { showMovie(setup, it) }
                    val total = if (items.size < FIRST_PAGE) items.size
                                else CatalogDb.movieCount(context, selection)
                    CatalogPager.prefill(key, items, total)
                }
            }
        }
    }

    /**
     * Da id virtuali o reali agli id reali di [other]: id reale -> id cercato.
     */
    private fun realIds(context: Context, other: Other, ids: List<Int>, kind: String): Map<Int, Int> {
        // The map is keyed by real id because the later lookup queries the linked access's rows by
        // real id. The value is the id the caller asked for.
        val out = HashMap<Int, Int>()
        val plain = ArrayList<Int>()
        for (id in ids) {
            val n = -id.toLong()
            // Id negativi codificati come slot * SLOT_SPAN + id reale.
            if (n >= 1L && n < 2000000000L) {
                val slot = (n / SLOT_SPAN).toInt()
                val real = (n % SLOT_SPAN).toInt()
                // Matching the slot is not enough. The id must equal what virtualId gives for this
                // access's slot and account id, so ids produced by another access in the same slot
                // are not claimed here.
                if (slot == other.slot && MergedLive.virtualId(other.slot, other.account.id, real) == id) {
                    out[real] = id
                }
                continue
            }
            plain.add(id)
        }
        if (plain.isNotEmpty()) {
            // Id reali fuori dalla codifica: si confronta il loro id virtuale.
            val wanted = plain.toHashSet()
            for (real in CatalogDb.idsOf(context, other.acc, kind)) {
                // Real ids from 0 to SLOT_SPAN - 1 are handled by the decoding above. Only ids
                // outside that range are matched by recomputing their virtual id, and that costs
                // one full id scan of this access per call.
                if (real >= SLOT_SPAN || real < 0) {
                    val virtual = MergedLive.virtualId(other.slot, other.account.id, real)
                    if (wanted.contains(virtual)) out[real] = virtual
                }
            }
        }
        return out
    }

    /** Film come va mostrato: quelli degli accessi collegati prendono id e categoria virtuali. */
    private fun showMovie(s: Setup, row: CatalogDb.Row<XtreamVodStream>): XtreamVodStream {
        // Rows from the primary account, or from an access that is not in s.others, are returned
        // exactly as stored.
        if (row.acc == s.primaryAcc) return row.item
        val other = s.otherOf(row.acc) ?: return row.item
        val id = MergedLive.virtualId(other.slot, other.account.id, row.item.streamId)
        MergedVod.registerMovie(id, other.account, row.item)
        return row.item.copy(streamId = id, categoryId = MergedLive.virtualCategoryId(other.slot, row.item.categoryId))
    }

    private fun showSeries(s: Setup, row: CatalogDb.Row<XtreamSeries>): XtreamSeries {
        if (row.acc == s.primaryAcc) return row.item
        val other = s.otherOf(row.acc) ?: return row.item
        val id = MergedLive.virtualId(other.slot, other.account.id, row.item.seriesId)
        MergedVod.registerSeries(id, other.account, row.item)
        return row.item.copy(seriesId = id, categoryId = MergedLive.virtualCategoryId(other.slot, row.item.categoryId))
    }

    /**
     * Scarica il catalogo film di un accesso se non c'e' ne' nel database ne'
     * nella cache.
     */
    private suspend fun ensureMovies(context: Context, server: String, user: String, pass: String) {
        // A catalog already saved in the database counts as present, so no download happens.
        if (CatalogDb.savedAt(context, CatalogDb.keyOf(server, user, pass), "vod") > 0L) return
        // For a Stalker server that already has a background update running for this user, nothing
        // is started, so the catalog is not fetched twice.
        if (StalkerSource.isStalker(server) && BackgroundContentUpdate.isRunningFor(server, user)) return
        // A failure to load the cache is treated the same as having no cache, and the download
        // goes ahead.
        if (runCatching { CatalogCache.loadVod(context, server, user, pass) }.getOrNull() != null) return
        val api = XtreamApi(server, user, pass)
        // If category loading fails, the streams are still downloaded and saved without
        // categories.
        val categories = api.loadVodCategories().getOrElse { emptyList() }
        val streams = ArrayList<XtreamVodStream>()
        api.loadVodStreamsProgressive(500) { streams.addAll(it) }
        // An empty download is not saved. A failure to save is ignored, so the loop in
        // downloadMissingMovies continues with the next access.
        if (streams.isNotEmpty()) {
            try {
                CatalogCache.saveVod(context, server, user, pass, categories, streams)
            } catch (_: Throwable) {
            }
        }
    }

    private suspend fun ensureSeries(context: Context, server: String, user: String, pass: String) {
        if (CatalogDb.savedAt(context, CatalogDb.keyOf(server, user, pass), "series") > 0L) return
        if (StalkerSource.isStalker(server) && BackgroundContentUpdate.isRunningFor(server, user)) return
        if (runCatching { CatalogCache.loadSeries(context, server, user, pass) }.getOrNull() != null) return
        val api = XtreamApi(server, user, pass)
        val categories = api.loadSeriesCategories().getOrElse { emptyList() }
        val series = ArrayList<XtreamSeries>()
        api.loadSeriesProgressive(300) { series.addAll(it) }
        if (series.isNotEmpty()) {
            try {
                CatalogCache.saveSeries(context, server, user, pass, categories, series)
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Downloads the movie catalog for every other merged playlist that doesn't
     * have one saved yet. Accounts already saved are skipped, so this is cheap
     * to re-run. Returns whether anything new was saved. Per-account failures
     * are swallowed so one dead server doesn't block the rest.
     */
    suspend fun downloadMissingMovies(context: Context): Boolean = withContext(Dispatchers.IO) {
        var any = false
        for (account in MergedVod.others(context).second) {
            val key = CatalogDb.keyOf(account.serverUrl, account.username, account.password)
            // Already saved, so the server is not contacted.
            if (CatalogDb.savedAt(context, key, "vod") > 0L) continue
            runCatching { ensureMovies(context, account.serverUrl, account.username, account.password) }
            // Checked again because runCatching drops the error. Only a catalog saved by this pass
            // sets any.
            if (CatalogDb.savedAt(context, key, "vod") > 0L) any = true
        }
        any
    }

    /**
     * Series twin of [downloadMissingMovies]: every other merged playlist without a
     * saved series catalog is downloaded (accounts already saved are skipped, so this
     * is cheap to re-run). Returns whether anything new was saved. Per-account
     * failures are swallowed so one dead server doesn't block the rest.
     */
    suspend fun downloadMissingSeries(context: Context): Boolean = withContext(Dispatchers.IO) {
        var any = false
        for (account in MergedVod.others(context).second) {
            val key = CatalogDb.keyOf(account.serverUrl, account.username, account.password)
            // Already saved, so the server is not contacted.
            if (CatalogDb.savedAt(context, key, "series") > 0L) continue
            runCatching { ensureSeries(context, account.serverUrl, account.username, account.password) }
            // Checked again because runCatching drops the error. Only a catalog saved by this pass
            // sets any.
            if (CatalogDb.savedAt(context, key, "series") > 0L) any = true
        }
        any
    }

    /**
     * Search mode: every movie/series name of the searched account plus every other
     * saved playlist, read from the on-device catalog rather than the network. An
     * account whose catalog was never saved adds no names.
     */
    suspend fun collectSearchNames(
        context: Context,
        kind: String,
        serverUrl: String,
        username: String,
        password: String,
        allowedOf: (List<XtreamLiveCategory>) -> Set<String>,
    ): Pair<ArrayList<NameRef>, SearchLabels> = withContext(Dispatchers.IO) {
        // The searched account's catalog key; it seeds seenKeys below and is part of the returned
        // search id.
        val primaryKey = CatalogDb.keyOf(serverUrl, username, password)
        // Folder-masked primary items are excluded from search too. Titles with a
        // blank folder are always allowed. The caller picks the mask.
        val primaryAllowed = allowedOf(CatalogDb.categories(context, primaryKey, kind))
        val primaryRefs = buildList<NameRef> {
            CatalogDb.names(context, primaryKey, kind).forEach { row ->
                val category = row.third
                // A blank folder always passes, so the mask only drops titles filed under a folder it
                // excludes.
                if (category.isBlank() || category in primaryAllowed) {
                    add(NameRef(null, primaryKey, 0, row.first, row.second))
                }
            }
        }
        // Every saved account other than the active one adds its names as well;
        // each catalog key is read only once.
        val accounts = PlaylistAccounts
        val active = accounts.active(context)
        // With no active account, active?.id is null and every saved account is kept.
        val targets = accounts.list(context).filter { it.id != active?.id }

        // Names come straight out of the saved catalog DB, with no network.
        val names = ArrayList(primaryRefs)
        val slotForId = HashMap<String, Int>()
        // Seeding with the searched key means an account sharing its catalog adds nothing twice.
        val seenKeys = HashSet<String>().apply { add(primaryKey) }

        targets.forEach { account ->
            val key = CatalogDb.keyOf(account.serverUrl, account.username, account.password)
            // A duplicate key is skipped before slotForId gets an entry for that account.
            if (!seenKeys.add(key)) return@forEach
            val slot = MergedLive.slotOf(context, account.id)
            slotForId[account.id] = slot
            CatalogDb.names(context, key, kind).forEach { row ->
                names.add(NameRef(account, key, slot, row.first, row.second))
            }
        }
        val current = active
        val primarySlot = if (current != null) MergedLive.slotOf(context, current.id) else 0
        // A label is set only when some name came from another account.
        val searchLabel = if (names.any { it.account != null } && current != null) current.label else null
        Pair(
            names,
            SearchLabels(
                "search|" + seenKeys.sorted().joinToString("|"),
                searchLabel,
                primarySlot,
                slotForId,
            ),
        )
    }

    fun applySearchLabels(kind: String, labels: SearchLabels) {
        if (kind == "vod") {
            MergedVod.prepareMovies(labels.signature, labels.primaryLabel, labels.primarySlot, labels.slots, emptyMap())
            return
        }
        MergedVod.prepareSeries(labels.signature, labels.primaryLabel, labels.primarySlot, labels.slots, emptyMap())
    }
}
