package com.galvotia.player.ui.vod

import android.content.Context
import androidx.compose.ui.graphics.Color
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.CatalogCache
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.data.xtream.XtreamSeriesDetail
import com.galvotia.player.data.xtream.XtreamVodDetail
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.live.SourcePalette
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Agregacion de varias fuentes para las listas de PELICULAS y SERIES, con su
 * propio estado (los suyos de [movies]/[series] y el virtualId).
 *
 * Cada contenido lleva un virtualId codificado (slot-prefijado) para enrutar
 * al tap a su cuenta origen; las categorias llevan prefijo de slot para
 * separar sus mundos de IDs. Por defecto `primarySlot` vale 0.
 */
object MergedVod {

    /**
     * These entries keep the account and the original item with its real ids, which detail loading
     * and playback need in place of the virtual ids shown in lists.
     */
    data class MovieEntry(val account: PlaylistAccount, val real: XtreamVodStream)
    data class SeriesEntry(val account: PlaylistAccount, val real: XtreamSeries)
    data class EpisodeEntry(val account: PlaylistAccount, val real: XtreamEpisode)

    /**
     * loadMovies and loadSeries never set these signatures. Only prepareMovies and prepareSeries
     * compare and store them.
     */
    @Volatile private var movieSignature: String? = null
    @Volatile private var seriesSignature: String? = null
    private val movies = ConcurrentHashMap<Int, MovieEntry>()
    private val series = ConcurrentHashMap<Int, SeriesEntry>()
    /** episodeId virtual -> cuenta/episodio original (para resolver la reproduccion). */
    private val episodes = ConcurrentHashMap<String, EpisodeEntry>()
    @Volatile private var moviePrimaryLabel: String? = null
    @Volatile private var seriesPrimaryLabel: String? = null
    /** virtualCategoryId -> nombre de la cuenta que la aporta. */
    private val movieCategorySource = ConcurrentHashMap<String, String>()
    private val seriesCategorySource = ConcurrentHashMap<String, String>()
    /** accountId -> slot de las fuentes involucradas en la vista actual.
     *  Alimenta el color del PUNTO por elemento. */
    private val accountSlots = ConcurrentHashMap<String, Int>()
    /** Slot de la fuente activa. */
    @Volatile private var primarySlot: Int = 0

    /** Identificadores de las categorias especiales (no son fuentes). */
    private val SPECIAL = setOf("RECENT", "FAVORITES", "ALL")

    /** Cliente autenticado para una cuenta concreta. */
    private fun apiOf(account: PlaylistAccount) =
        XtreamApi(account.serverUrl, account.username, account.password)

    /** Catalogo de PELICULAS de UNA cuenta: cache -> null si cacheOnly, o
     *  RED+guardar. */
    private suspend fun vodOf(
        context: Context,
        account: PlaylistAccount,
        cacheOnly: Boolean,
    ): Pair<List<XtreamLiveCategory>, List<XtreamVodStream>>? = withContext(Dispatchers.IO) {
        val cached = runCatching {
            CatalogCache.loadVod(
                context, account.serverUrl, account.username, account.password,
            )
        }.getOrNull()
        // A cache hit is returned even when cacheOnly is false. The network is used only when
        // there is no cached catalog.
        if (cached != null) return@withContext Pair(cached.categories, cached.movies)
        if (cacheOnly) return@withContext null
        val api = apiOf(account)
        // If categories fail to load, the list falls back to empty. Movies are still merged, and
        // their categoryIds are still slot-prefixed.
        val cats = api.loadVodCategories().getOrNull().orEmpty()
        val fetched = mutableListOf<XtreamVodStream>()
        api.loadVodStreamsProgressive(500) { chunk -> fetched.addAll(chunk) }
        // An empty fetch returns null and is not written to the cache, so the next call goes back
        // to the network instead of reading an empty catalog.
        if (fetched.isEmpty()) return@withContext null
        // A failed cache write is ignored. The fetched catalog is still merged.
        runCatching {
            CatalogCache.saveVod(
                context, account.serverUrl, account.username, account.password, cats, fetched,
            )
        }
        Pair(cats, fetched.toList())
    }

    /** Carga y fusiona las peliculas de las otras fuentes, con categorias
     *  prefijadas por slot. Sin activa o sin otras fuentes limpia el estado y
     *  devuelve listas vacias. `cacheOnly`: prefetch. */
    suspend fun loadMovies(
        context: Context,
        active: PlaylistAccount?,
        others: List<PlaylistAccount>,
        cacheOnly: Boolean = false,
    ): Pair<List<XtreamLiveCategory>, List<XtreamVodStream>> {
        if (active == null || others.isEmpty()) {
            movies.clear()
            movieCategorySource.clear()
            moviePrimaryLabel = null
            return Pair(emptyList(), emptyList())
        }
        // Every other account is loaded in parallel and the merge waits for all of them. Results
        // come back in the order of `others`, so a later account overwrites an earlier one if both
        // produce the same virtual id.
        val snapshots = coroutineScope {
            others.map { account ->
                async(Dispatchers.IO) { Pair(account, vodOf(context, account, cacheOnly)) }
            }.awaitAll()
        }
        val map = HashMap<Int, MovieEntry>()
        val sources = HashMap<String, String>()
        val cats = mutableListOf<XtreamLiveCategory>()
        val movies = mutableListOf<XtreamVodStream>()
        snapshots.forEach { (account, catalog) ->
            catalog ?: return@forEach
            val slot = MergedLive.slotOf(context, account.id)
            accountSlots[account.id] = slot
            catalog.first.forEach { cat ->
                val vcat = MergedLive.virtualCategoryId(slot, cat.categoryId)
                sources[vcat] = account.label
                cats.add(cat.copy(categoryId = vcat))
            }
            // Within one account, duplicate streamIds keep only their first occurrence. This gives
            // each real movie a single virtual id and a single registry key.
            catalog.second.distinctBy { it.streamId }.forEach { s ->
                val vid = MergedLive.virtualId(slot, account.id, s.streamId)
                map[vid] = MovieEntry(account, s)
                movies.add(
                    s.copy(
                        streamId = vid,
                        categoryId = MergedLive.virtualCategoryId(slot, s.categoryId),
                    ),
                )
            }
        }
        // The shared registry is only replaced after every source has finished. If the load is
        // cancelled before this point, the previous movies and category sources stay as they were.
        this.movies.clear()
        this.movies.putAll(map)
        movieCategorySource.clear()
        movieCategorySource.putAll(sources)
        // A null primary label is what switches movieCategoryColor and movieColor off. An empty
        // merge therefore behaves like a single-source view, even though the category list may not
        // be empty.
        moviePrimaryLabel = if (movies.isEmpty()) null else active.label
        // primarySlot is updated even when no other source contributed anything.
        primarySlot = MergedLive.slotOf(context, active.id)
        return Pair(cats, movies)
    }

    /** Carga series: misma mezcla que [loadMovies]. `cacheOnly`: prefetch. */
    suspend fun loadSeries(
        context: Context,
        active: PlaylistAccount?,
        others: List<PlaylistAccount>,
        cacheOnly: Boolean = false,
    ): Pair<List<XtreamLiveCategory>, List<XtreamSeries>> {
        if (active == null || others.isEmpty()) {
            series.clear()
            seriesCategorySource.clear()
            seriesPrimaryLabel = null
            return Pair(emptyList(), emptyList())
        }
        val snapshots = coroutineScope {
            others.map { account ->
                async(Dispatchers.IO) { Pair(account, seriesOf(context, account, cacheOnly)) }
            }.awaitAll()
        }
        val map = HashMap<Int, SeriesEntry>()
        val sources = HashMap<String, String>()
        val cats = mutableListOf<XtreamLiveCategory>()
        val items = mutableListOf<XtreamSeries>()
        snapshots.forEach { (account, catalog) ->
            catalog ?: return@forEach
            val slot = MergedLive.slotOf(context, account.id)
            accountSlots[account.id] = slot
            catalog.first.forEach { cat ->
                val vcat = MergedLive.virtualCategoryId(slot, cat.categoryId)
                sources[vcat] = account.label
                cats.add(cat.copy(categoryId = vcat))
            }
            catalog.second.distinctBy { it.seriesId }.forEach { s ->
                val vid = MergedLive.virtualId(slot, account.id, s.seriesId)
                map[vid] = SeriesEntry(account, s)
                items.add(
                    s.copy(
                        seriesId = vid,
                        categoryId = MergedLive.virtualCategoryId(slot, s.categoryId),
                    ),
                )
            }
        }
        this.series.clear()
        this.series.putAll(map)
        seriesCategorySource.clear()
        seriesCategorySource.putAll(sources)
        seriesPrimaryLabel = if (items.isEmpty()) null else active.label
        primarySlot = MergedLive.slotOf(context, active.id)
        return Pair(cats, items)
    }

    /** Catalogo de SERIES de UNA cuenta: cache -> null si cacheOnly, o
     *  RED+guardar. */
    private suspend fun seriesOf(
        context: Context,
        account: PlaylistAccount,
        cacheOnly: Boolean,
    ): Pair<List<XtreamLiveCategory>, List<XtreamSeries>>? = withContext(Dispatchers.IO) {
        val cached = runCatching {
            CatalogCache.loadSeries(
                context, account.serverUrl, account.username, account.password,
            )
        }.getOrNull()
        if (cached != null) return@withContext Pair(cached.categories, cached.series)
        if (cacheOnly) return@withContext null
        val api = apiOf(account)
        val cats = api.loadSeriesCategories().getOrNull().orEmpty()
        val fetched = mutableListOf<XtreamSeries>()
        api.loadSeriesProgressive(300) { chunk -> fetched.addAll(chunk) }
        if (fetched.isEmpty()) return@withContext null
        runCatching {
            CatalogCache.saveSeries(
                context, account.serverUrl, account.username, account.password, cats, fetched,
            )
        }
        Pair(cats, fetched.toList())
    }

    /** ¿Hay varias FUENTES entre los contenidos dados? Compara la cuenta de
     *  origen de cada id; los ids positivos sin cuenta cuentan como la
     *  primaria y los demas sin cuenta se ignoran. */
    private inline fun mixed(list: List<Int>, sourceOf: (Int) -> String?): Boolean {
        var first: String? = null
        list.forEach { vid ->
            val source = sourceOf(vid) ?: if (vid > 0) "primary" else null
            if (source == null) return@forEach
            if (first == null) first = source else if (source != first) return true
        }
        return false
    }

    /** La pila activa + las fuentes elegidas (sin la activa). */
    fun others(context: Context): Pair<PlaylistAccount?, List<PlaylistAccount>> {
        val active = PlaylistAccounts.active(context)
        val merged = MergedSources.selected(context)
        // If there is no active account, nothing is filtered and the whole selection is returned
        // as the other sources.
        return Pair(active, merged.filter { it.id != active?.id })
    }

    /** Prepara el estado de peliculas; si cambia la firma se vacia el registro. */
    fun prepareMovies(
        movieSignature: String,
        moviePrimaryLabel: String?,
        primarySlot: Int,
        slots: Map<String, Int>,
        sources: Map<String, String>,
    ) {
        // The movie registry is cleared only when the signature changes. With the same signature,
        // entries added through registerMovie survive, while category sources and the label are
        // always replaced.
        if (this.movieSignature != movieSignature) {
            movies.clear()
            this.movieSignature = movieSignature
        }
        movieCategorySource.clear()
        movieCategorySource.putAll(sources)
        this.moviePrimaryLabel = moviePrimaryLabel
        // Slots are merged in and never removed, so accounts from earlier views keep their slot.
        accountSlots.putAll(slots)
        this.primarySlot = primarySlot
    }

    /** Equivalente de [prepareMovies] para series. */
    fun prepareSeries(
        seriesSignature: String,
        seriesPrimaryLabel: String?,
        primarySlot: Int,
        slots: Map<String, Int>,
        sources: Map<String, String>,
    ) {
        if (this.seriesSignature != seriesSignature) {
            series.clear()
            this.seriesSignature = seriesSignature
        }
        seriesCategorySource.clear()
        seriesCategorySource.putAll(sources)
        this.seriesPrimaryLabel = seriesPrimaryLabel
        accountSlots.putAll(slots)
        this.primarySlot = primarySlot
    }

    /** Solo los ids negativos son virtuales de otra fuente. */
    fun resolveMovie(virtualStreamId: Int): MovieEntry? =
        if (virtualStreamId < 0) movies[virtualStreamId] else null
    fun resolveSeries(virtualSeriesId: Int): SeriesEntry? =
        if (virtualSeriesId < 0) series[virtualSeriesId] else null

    /** Etiqueta de la FUENTE de una categoria de películas (null = especial). */
    fun movieCategoryLabel(virtualCategoryId: String): String? =
        if (virtualCategoryId in SPECIAL) null
        else movieCategorySource[virtualCategoryId] ?: moviePrimaryLabel

    /** Etiqueta de la FUENTE de una categoria de series. */
    fun seriesCategoryLabel(virtualCategoryId: String): String? =
        if (virtualCategoryId in SPECIAL) null
        else seriesCategorySource[virtualCategoryId] ?: seriesPrimaryLabel

    /** Color del punto de una categoria de películas (null en fuente única). */
    fun movieCategoryColor(
        virtualCategoryId: String,
    ): Color? {
        if (moviePrimaryLabel == null || virtualCategoryId in SPECIAL) return null
        // A category id with no slot prefix is coloured as the active source.
        return SourcePalette.of(
            SourcePalette.slotOfCategory(virtualCategoryId) ?: primarySlot,
        )
    }

    /** Color del punto de una categoria de series. */
    fun seriesCategoryColor(
        virtualCategoryId: String,
    ): Color? {
        if (seriesPrimaryLabel == null || virtualCategoryId in SPECIAL) return null
        return SourcePalette.of(
            SourcePalette.slotOfCategory(virtualCategoryId) ?: primarySlot,
        )
    }

    /** Registra una pelicula con su id virtual y su cuenta de origen. */
    fun registerMovie(virtualStreamId: Int, account: PlaylistAccount, real: XtreamVodStream) {
        movies[virtualStreamId] = MovieEntry(account, real)
    }

    /** Equivalente de [registerMovie] para series. */
    fun registerSeries(virtualSeriesId: Int, account: PlaylistAccount, real: XtreamSeries) {
        series[virtualSeriesId] = SeriesEntry(account, real)
    }

    /** Resuelve un episodeId virtual a su cuenta/episodio original. */
    fun resolveEpisode(episodeId: String): EpisodeEntry? = episodes[episodeId]

    /** Ficha de una pelicula: la real de su cuenta con el id virtual, o la de
     *  la cuenta activa si no es de otra fuente. Fallo ⇒ null. */
    suspend fun movieDetail(
        virtualStreamId: Int,
        activeApi: XtreamApi,
    ): XtreamVodDetail? {
        // The detail is fetched with the real streamId of the origin account. streamId is then set
        // back to the virtual id so that later taps route through the registry again. Any load
        // failure gives null.
        val entry = resolveMovie(virtualStreamId) ?: return activeApi.loadVodDetail(virtualStreamId).getOrNull()
        val detail = apiOf(entry.account).loadVodDetail(entry.real.streamId).getOrNull() ?: return null
        return detail.copy(streamId = virtualStreamId)
    }

    /** Equivalente de [movieDetail] para series: la real de su cuenta y sus
     *  episodios reindexados con ids VIRTUALES (`m<slot>_<episodeId>`), para
     *  que el tap resuelva el episodio a la cuenta correcta. */
    suspend fun seriesDetail(
        context: Context,
        virtualSeriesId: Int,
        activeApi: XtreamApi,
    ): XtreamSeriesDetail? {
        val entry = resolveSeries(virtualSeriesId) ?: return activeApi.loadSeriesDetail(virtualSeriesId).getOrNull()
        val detail = apiOf(entry.account).loadSeriesDetail(entry.real.seriesId).getOrNull() ?: return null
        val slot = MergedLive.slotOf(context, entry.account.id)
        val bySeason = detail.episodesBySeason.mapValues { (_, eps) ->
            eps.map { ep ->
                val vId = "m${slot}_${ep.episodeId}"
                episodes[vId] = EpisodeEntry(entry.account, ep)
                // seriesId is set to the virtual id so episodes point back to the merged series,
                // not to the origin account's id.
                ep.copy(episodeId = vId, seriesId = virtualSeriesId)
            }
        }
        return detail.copy(seriesId = virtualSeriesId, episodesBySeason = bySeason)
    }

    /**
     * Ids not in the registry, including every non-negative one, report the primary label. This is
     * null outside merged mode.
     */
    fun movieLabel(virtualStreamId: Int): String? = movies[virtualStreamId]?.account?.label ?: moviePrimaryLabel
    fun seriesLabel(virtualSeriesId: Int): String? = series[virtualSeriesId]?.account?.label ?: seriesPrimaryLabel

    /** El color de la FUENTE de una película concreta (resuelve su origen),
     *  null en fuente única. */
    fun movieColor(virtualStreamId: Int): Color? {
        if (moviePrimaryLabel == null) return null
        // A registered movie whose account has no slot in accountSlots falls back to the active
        // source's colour, as does any unregistered id.
        val slot = movies[virtualStreamId]?.account?.let { accountSlots[it.id] } ?: primarySlot
        return SourcePalette.of(slot)
    }

    /** Equivalente de [movieColor] para series. */
    fun seriesColor(virtualSeriesId: Int): Color? {
        if (seriesPrimaryLabel == null) return null
        val slot = series[virtualSeriesId]?.account?.let { accountSlots[it.id] } ?: primarySlot
        return SourcePalette.of(slot)
    }

    /** ¿La selección visible (por ids de película) mezcla más de una fuente? */
    fun moviesMixed(ids: List<Int>): Boolean =
        mixed(ids) { movies[it]?.account?.id }

    /** Equivalente de [moviesMixed] para series por ids. */
    fun seriesMixed(ids: List<Int>): Boolean =
        mixed(ids) { series[it]?.account?.id }
}
