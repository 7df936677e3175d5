package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.settings.PlaylistAccount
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
    private var lastMovies: Setup? = null

    /**
     * These fields are written from IO threads and read by the peek functions on any thread. The
     * last build to finish wins.
     */
    @Volatile
    private var lastSeries: Setup? = null

    /** Una query eseguibile sui cataloghi VOD, unito o di un singolo account. */
    suspend fun moviePage(
        context: Context, s: Setup, sel: CatalogDb.Selection,
        offset: Int, limit: Int, query: String? = null
    ): List<XtreamVodStream> = withContext(Dispatchers.IO) {
        CatalogDb.moviePage(context, s.primaryAcc, sel, offset, limit, query).map { showMovie(s, it) }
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
        CatalogDb.seriesPage(context, s.primaryAcc, sel, offset, limit, query).map { showSeries(s, it) }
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

    /** Film per id, nello stesso ordine degli id. */
    suspend fun moviesByIds(context: Context, s: Setup, ids: List<Int>): List<XtreamVodStream> =
        withContext(Dispatchers.IO) {
            val found = HashMap<Int, XtreamVodStream>()
            // Primary rows keep their real id as the key. Linked rows are keyed by the virtual id
            // that showMovie assigns, which matches how the ids were shown to the caller.
            for (row in CatalogDb.moviesByIds(context, s.primaryAcc, ids)) found[row.item.streamId] = row.item
            for (other in s.others) {
                val real = realIds(context, other, ids, "vod")
                if (real.isEmpty()) continue
                for (row in CatalogDb.moviesByIds(context, other.acc, real.keys.toList())) {
                    val item = showMovie(s, row)
                    found[item.streamId] = item
                }
            }
            // The result follows the order of ids. Ids with no row are dropped, and a repeated id
            // appears once per occurrence.
            ids.mapNotNull { found[it] }
        }

    suspend fun seriesByIds(context: Context, s: Setup, ids: List<Int>): List<XtreamSeries> =
        withContext(Dispatchers.IO) {
            val found = HashMap<Int, XtreamSeries>()
            for (row in CatalogDb.seriesByIds(context, s.primaryAcc, ids)) found[row.item.seriesId] = row.item
            for (other in s.others) {
                val real = realIds(context, other, ids, "series")
                if (real.isEmpty()) continue
                for (row in CatalogDb.seriesByIds(context, other.acc, real.keys.toList())) {
                    val item = showSeries(s, row)
                    found[item.seriesId] = item
                }
            }
            ids.mapNotNull { found[it] }
        }

    /** Ultimi film aggiunti nelle categorie indicate. */
    suspend fun recentMovies(context: Context, s: Setup, catIds: Set<String>, limit: Int): List<XtreamVodStream> =
        withContext(Dispatchers.IO) {
            CatalogDb.recentMovies(context, s.accs, catIds, limit).map { showMovie(s, it) }
        }

    suspend fun recentSeries(context: Context, s: Setup, catIds: Set<String>, limit: Int): List<XtreamSeries> =
        withContext(Dispatchers.IO) {
            CatalogDb.recentSeries(context, s.accs, catIds, limit).map { showSeries(s, it) }
        }

    /** Film dei riferimenti trovati dalla ricerca, con id virtuali per gli accessi collegati. */
    suspend fun moviesForRefs(context: Context, refs: List<NameRef>): List<XtreamVodStream> =
        withContext(Dispatchers.IO) {
            refs.mapNotNull { ref ->
                val item = CatalogDb.movieById(context, ref.acc, ref.id) ?: return@mapNotNull null
                // A null account marks a primary-account ref, so its item keeps its real id and
                // category.
                val account = ref.account ?: return@mapNotNull item
                val id = MergedLive.virtualId(ref.slot, account.id, item.streamId)
                // The virtual id is registered with its access before the item is returned.
                MergedVod.registerMovie(id, account, item)
                item.copy(streamId = id, categoryId = MergedLive.virtualCategoryId(ref.slot, item.categoryId))
            }
        }

    suspend fun seriesForRefs(context: Context, refs: List<NameRef>): List<XtreamSeries> =
        withContext(Dispatchers.IO) {
            refs.mapNotNull { ref ->
                val item = CatalogDb.seriesById(context, ref.acc, ref.id) ?: return@mapNotNull null
                val account = ref.account ?: return@mapNotNull item
                val id = MergedLive.virtualId(ref.slot, account.id, item.seriesId)
                MergedVod.registerSeries(id, account, item)
                item.copy(seriesId = id, categoryId = MergedLive.virtualCategoryId(ref.slot, item.categoryId))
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

    /** Setup dei film, con gli accessi collegati solo se [isPrimary]. */
    suspend fun movieSetup(context: Context, server: String, user: String, pass: String, isPrimary: Boolean = true): Setup = withContext(Dispatchers.IO) {
        val primaryAcc = CatalogDb.keyOf(server, user, pass)
        val others = if (isPrimary) othersOf(context, primaryAcc).second else emptyList()
        buildSetup(context, primaryAcc, "vod", others).also { lastMovies = it }
    }

    suspend fun seriesSetup(context: Context, server: String, user: String, pass: String, isPrimary: Boolean = true): Setup = withContext(Dispatchers.IO) {
        val primaryAcc = CatalogDb.keyOf(server, user, pass)
        val others = if (isPrimary) othersOf(context, primaryAcc).second else emptyList()
        buildSetup(context, primaryAcc, "series", others).also { lastSeries = it }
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

    /** Scalda la prima pagina delle categorie indicate. */
    suspend fun prefetchFirstPages(
        context: Context, s: Setup, movies: Boolean,
        ids: List<String>, catIds: Set<String>, sort: SortMode, gated: Boolean
    ) = withContext(if (gated) Warmup.dispatcher else Dispatchers.IO) {
        // Each page is fetched only to warm it up, and the result is discarded. With gated set,
        // the work runs on Warmup.dispatcher instead of IO.
        for (categoryId in ids) {
            val sel = selection(s, categoryId, catIds, sort)
            if (movies) moviePage(context, s, sel, 0, FIRST_PAGE)
            else seriesPage(context, s, sel, 0, FIRST_PAGE)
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

    /** Scarica i cataloghi film mancanti degli accessi. */
    suspend fun downloadMissingMovies(context: Context) = withContext(Dispatchers.IO) {
        val (primary, accounts) = MergedVod.others(context)
        // Accesses are processed one at a time, with the primary account first when there is one.
        for (account in listOfNotNull(primary) + accounts) {
            ensureMovies(context, account.serverUrl, account.username, account.password)
        }
    }

    suspend fun downloadMissingSeries(context: Context) = withContext(Dispatchers.IO) {
        val (primary, accounts) = MergedVod.others(context)
        for (account in listOfNotNull(primary) + accounts) {
            ensureSeries(context, account.serverUrl, account.username, account.password)
        }
    }

    /** Nomi che corrispondono alla ricerca, dall'account principale e dagli accessi collegati. */
    suspend fun collectSearchNames(
        context: Context, kind: String, server: String, user: String, pass: String,
        matches: (String) -> Boolean
    ): Pair<List<NameRef>, SearchLabels> = withContext(Dispatchers.IO) {
        val primaryAcc = CatalogDb.keyOf(server, user, pass)
        val (primary, others) = othersOf(context, primaryAcc)
        // When there is no primary account, slot 0 is used.
        val primarySlot = primary?.let { MergedLive.slotOf(context, it.id) } ?: 0
        val refs = ArrayList<NameRef>()
        for ((id, name) in CatalogDb.names(context, primaryAcc, kind)) {
            // Primary refs carry a null account, so moviesForRefs and seriesForRefs return those
            // items unchanged.
            if (matches(name)) refs.add(NameRef(null, primaryAcc, primarySlot, id, name))
        }
        for (other in others) {
            for ((id, name) in CatalogDb.names(context, other.acc, kind)) {
                if (matches(name)) refs.add(NameRef(other.account, other.acc, other.slot, id, name))
            }
        }
        // The signature joins the acc keys in order with "|", so the same accesses listed in a
        // different order give a different signature.
        val labels = SearchLabels(
            (listOf(primaryAcc) + others.map { it.acc }).joinToString("|"),
            primary?.username,
            primarySlot,
            others.associate { it.acc to it.slot }
        )
        refs to labels
    }

    fun applySearchLabels(kind: String, labels: SearchLabels) {
        if (kind == "vod") {
            MergedVod.prepareMovies(labels.signature, labels.primaryLabel, labels.primarySlot, labels.slots, emptyMap())
            return
        }
        MergedVod.prepareSeries(labels.signature, labels.primaryLabel, labels.primarySlot, labels.slots, emptyMap())
    }

    suspend fun searchNames(
        context: Context, kind: String, server: String, user: String, pass: String,
        matches: (String) -> Boolean
    ): List<NameRef> {
        val (refs, labels) = collectSearchNames(context, kind, server, user, pass, matches)
        applySearchLabels(kind, labels)
        return refs
    }
}
