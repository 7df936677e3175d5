/*
 * Turns one IPTV account into catalog data. Xtream panels are queried over player_api.php, and
 * their JSON becomes live channels, categories, films, series, details and guide entries. M3U and
 * Stalker accounts answer the same calls from M3uSource and StalkerSource. Every panel request
 * goes through open, which fails on any non-2xx status. Large lists are read item by item with
 * streamJsonArray and handed on in paced batches, after items of categories turned off in
 * CategoryChoice are dropped. Panel time zones live in the shared serverZones map, which
 * loadAccountInfo fills and serverZone reads, while catchupUrl probes address shapes and keeps the
 * working one per server in CatchupFormat.
 */
package com.galvotia.player.data.xtream

import android.net.Uri
import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import android.util.Xml
import androidx.media3.common.MimeTypes
import com.galvotia.player.data.net.LivaHttp
import com.galvotia.player.data.net.UserAgentFallback
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryChoice
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/** Server, user and password of an Xtream account found in a `get.php` link. */
typealias XtreamApiAccount = Triple<String, String, String>

/**
 * Time zone reported by each panel, keyed by baseUrl and shared by every XtreamApi instance. It is
 * a concurrent map, so coroutines on different IO threads may read and write it at once.
 */
internal val serverZones = ConcurrentHashMap<String, ZoneId>()

/**
 * Group 1 takes 12 or 14 leading digits (up to minutes, optionally seconds). Group 2 takes an
 * optional sign and four digits after any spaces. Anything after that is ignored, so a trailing
 * zone name does not stop a match.
 */
internal val XMLTV_TIME_PATTERN = Regex("^(\\d{12}(?:\\d{2})?)\\s*([+-]\\d{4})?")

/**
 * One account behind the Xtream calls. [server] is an Xtream panel address, or a stored M3U
 * (`m3u:`) or Stalker account reference; M3U and Stalker sources answer the same calls from
 * their playlist.
 */
class XtreamApi(server: String, user: String, pass: String) {
    // The raw server text, unlike baseUrl, is what M3uSource, StalkerSource, CategoryChoice and
    // the M3U user-agent lookup receive, so it is kept untrimmed and without an added scheme.
    val sourceServer: String = server
    val sourceUser: String = user
    val sourcePassword: String = pass

    /** Panel address with a scheme and without a trailing slash. */
    val baseUrl: String = server.trim().trimEnd('/').let {
        if (it.startsWith("http://", true) || it.startsWith("https://", true)) it else "http://$it"
    }
    val username: String = user
    val password: String = pass

    // Stalker references are stored as M3U references too, so m3u is true for both.
    val m3u: Boolean = M3uSource.isM3u(server)
    // Because Stalker references also count as M3U, every `when` below tests stalker before m3u,
    // so Stalker portals reach StalkerSource rather than the plain playlist.
    val stalker: Boolean = StalkerSource.isStalker(server)
    val isStalkerSource: Boolean get() = stalker

    // ── requests ──────────────────────────────────────────────────────────

    private fun apiUrl(action: String, extra: String = ""): String =
        "$baseUrl/player_api.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}" +
            if (action.isEmpty()) "" else "&action=$action$extra"

    // M3U and Stalker accounts look the agent up by their stored reference, panels by baseUrl.
    // This gives one key for every request of an account, and both open and answers send this
    // agent.
    internal fun requestUserAgent(): String = UserAgentFallback.agentFor(if (m3u) sourceServer else baseUrl)

    fun xmlTvUserAgent(): String = requestUserAgent()

    // Reading responseCode performs the request here, so callers only ever receive a connection
    // that already answered 2xx. Any other status disconnects and throws HttpStatusException with
    // the code, which the runCatching in the load methods turns into a failed Result.
    private fun open(url: String): HttpURLConnection {
        val conn = LivaHttp.open(url).apply {
            connectTimeout = 15_000
            readTimeout = 60_000
            instanceFollowRedirects = true
            setRequestProperty("Accept", "application/json, */*")
            setRequestProperty("User-Agent", requestUserAgent())
        }
        val code = conn.responseCode
        if (code !in 200..299) {
            conn.disconnect()
            throw M3uSource.HttpStatusException(code)
        }
        return conn
    }

    // Runs on Dispatchers.IO and reads the whole body as text. It disconnects in finally even when
    // reading throws. A blank body raises an error, so an empty reply fails here instead of
    // reaching the JSON constructors.
    private suspend fun requestText(action: String, extra: String = ""): String = withContext(Dispatchers.IO) {
        val conn = open(apiUrl(action, extra))
        try {
            conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }.ifBlank { error("Le serveur a renvoyé une réponse vide") }
    }

    // A body that is valid JSON but not an array (for example an error object) makes the JSONArray
    // constructor throw, and callers inside runCatching report that as a failure.
    internal suspend fun requestJsonArray(action: String, extra: String = ""): JSONArray =
        JSONArray(requestText(action, extra))

    // Same as requestJsonArray for replies whose top level is an object; an array or text body
    // throws.
    private suspend fun requestJsonObject(action: String, extra: String = ""): JSONObject =
        JSONObject(requestText(action, extra))

    /** Reads a JSON array reply one item at a time; [perItem] consumes exactly one value. */
    internal suspend fun streamJsonArray(action: String, perItem: suspend (JsonReader) -> Unit) = withContext(Dispatchers.IO) {
        // Unlike requestText, the body is never held whole: a 64 KiB buffered stream feeds
        // JsonReader, and each array element goes to perItem as it arrives. The connection stays
        // open until the array ends or perItem throws.
        val conn = open(apiUrl(action))
        try {
            JsonReader(InputStreamReader(conn.inputStream.buffered(65_536), Charsets.UTF_8)).use { reader ->
                val first = runCatching { reader.peek() }.getOrElse { error("Le serveur a renvoyé une réponse vide") }
                if (first != JsonToken.BEGIN_ARRAY) error("Réponse inattendue du serveur")
                reader.beginArray()
                // perItem must consume exactly one value, otherwise hasNext and endArray see a
                // misplaced token and the reader throws. Because perItem suspends, callers can
                // emit batches while reading continues.
                while (reader.hasNext()) perItem(reader)
                reader.endArray()
            }
        } finally {
            conn.disconnect()
        }
    }

    // ── parsing ───────────────────────────────────────────────────────────

    /** Flat fields of one object (nested values are skipped); null when the item is no object. */
    private fun readFields(reader: JsonReader): Map<String, String>? {
        // A non-object element is skipped whole, so the reader stays positioned on the next array
        // element, and the caller gets null.
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue()
            return null
        }
        val fields = HashMap<String, String>()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            when (reader.peek()) {
                // nextString returns a number's literal text, so a stream_id sent as 42 or as "42"
                // both give "42".
                JsonToken.STRING, JsonToken.NUMBER -> fields[name] = reader.nextString()
                JsonToken.BOOLEAN -> fields[name] = reader.nextBoolean().toString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return fields
    }

    // Builds the same flat map from an already-parsed JSONObject through text(). Here nested
    // values become their JSON text instead of being dropped, and null gives "".
    private fun fieldsOf(obj: JSONObject): Map<String, String> =
        obj.keys().asSequence().associateWith { obj.text(it) }

    // Trims before parsing: " 7 " gives 7, while "", "7.5" or a missing key give null.
    private fun Map<String, String>.int(key: String): Int? = this[key]?.trim()?.toIntOrNull()

    // Never null: a missing key and a blank value both give "".
    private fun Map<String, String>.str(key: String): String = this[key]?.trim().orEmpty()

    // Items without a positive stream_id give null, which is how readLiveChannel and parseChannels
    // drop them. tv_archive accepts "1" or "true". tv_archive_duration wins over tv_archive_days,
    // and 0 is used when neither parses.
    private fun liveChannelOf(f: Map<String, String>): XtreamLiveChannel? {
        val id = f.int("stream_id")?.takeIf { it > 0 } ?: return null
        return XtreamLiveChannel(
            streamId = id,
            name = f.str("name"),
            categoryId = f.str("category_id"),
            streamIcon = f.str("stream_icon"),
            streamType = f.str("stream_type"),
            epgChannelId = f.str("epg_channel_id"),
            tvArchive = f.str("tv_archive").let { it == "1" || it == "true" },
            tvArchiveDays = (f.int("tv_archive_duration") ?: f.int("tv_archive_days")) ?: 0,
        )
    }

    // Same id rule as live channels. A missing extension defaults to mp4, and an unparsable
    // "added" gives 0.
    private fun vodStreamOf(f: Map<String, String>): XtreamVodStream? {
        val id = f.int("stream_id")?.takeIf { it > 0 } ?: return null
        return XtreamVodStream(
            streamId = id,
            name = f.str("name"),
            categoryId = f.str("category_id"),
            icon = f.str("stream_icon"),
            containerExtension = f.str("container_extension").ifEmpty { "mp4" },
            rating = f.str("rating"),
            addedTimestamp = f.str("added").toLongOrNull() ?: 0L,
        )
    }

    // Series are keyed by series_id instead of stream_id. A non-positive or missing id drops the
    // item.
    private fun seriesOf(f: Map<String, String>): XtreamSeries? {
        val id = f.int("series_id")?.takeIf { it > 0 } ?: return null
        return XtreamSeries(
            seriesId = id,
            name = f.str("name"),
            categoryId = f.str("category_id"),
            cover = f.str("cover"),
            plot = f.str("plot"),
            rating = f.str("rating"),
            lastModified = f.str("last_modified").toLongOrNull() ?: 0L,
        )
    }

    // Returns null both for non-object elements and for objects without a valid id; the streaming
    // loaders skip nulls without counting them.
    internal fun readLiveChannel(reader: JsonReader): XtreamLiveChannel? = readFields(reader)?.let(::liveChannelOf)

    internal fun readVodStream(reader: JsonReader): XtreamVodStream? = readFields(reader)?.let(::vodStreamOf)

    internal fun readSeries(reader: JsonReader): XtreamSeries? = readFields(reader)?.let(::seriesOf)

    // optJSONObject gives null for non-object entries, so those are dropped together with id-less
    // channels.
    internal fun parseChannels(array: JSONArray): List<XtreamLiveChannel> =
        (0 until array.length()).mapNotNull { i -> array.optJSONObject(i)?.let { liveChannelOf(fieldsOf(it)) } }

    // Entries with no category_id are dropped. parent_id defaults to "0" when missing or blank.
    private fun parseCategories(array: JSONArray): List<XtreamLiveCategory> =
        (0 until array.length()).mapNotNull { i ->
            val f = array.optJSONObject(i)?.let(::fieldsOf) ?: return@mapNotNull null
            val id = f.str("category_id").ifEmpty { return@mapNotNull null }
            XtreamLiveCategory(id, f.str("category_name"), f.str("parent_id").ifEmpty { "0" })
        }

    // ── sources ───────────────────────────────────────────────────────────

    internal suspend fun playlist(): M3uPlaylist = M3uSource.load(sourceServer)

    /** The portal's films and series; the live part comes from [playlist]. */
    internal suspend fun stalkerCatalog(): M3uPlaylist = StalkerSource.loadCatalog(sourceServer)

    /**
     * Ids of the categories the user turned off for this account in [section]; CategoryChoice
     * keeps them by name, so they are looked up among the section's categories.
     */
    private suspend fun offCategories(section: CatalogSection): Set<String?> {
        // A failure while reading CategoryChoice is treated as nothing turned off, so the load is
        // never filtered by a broken setting.
        val names = runCatching { CategoryChoice.off(sourceServer, sourceUser, section) }.getOrDefault(emptySet())
        // Returning here avoids any category request when nothing is turned off.
        if (names.isEmpty()) return emptySet()
        // The section's categories are loaded again (from the network or the playlist) on each
        // call. A failed load gives an empty list, and then nothing is filtered.
        val categories = when (section) {
            CatalogSection.LIVE -> loadLiveCategories()
            CatalogSection.MOVIES -> loadVodCategories()
            CatalogSection.SERIES -> loadSeriesCategories()
        }.getOrDefault(emptyList())
        // Names become ids: off names {"News"} with categories ("12","News") and ("13","Sport")
        // give {"12"}. Every category sharing a turned-off name is dropped.
        return categories.filter { it.categoryName in names }.mapTo(HashSet()) { it.categoryId }
    }

    /** Wraps [onBatch] so that items of categories turned off in [CategoryChoice] are dropped. */
    internal fun <T> chosenBatches(
        section: CatalogSection,
        categoryOf: (T) -> String?,
        onBatch: suspend (List<T>) -> Unit,
    ): suspend (List<T>) -> Unit {
        // off stays null until the first batch arrives. It is then computed once and reused for
        // every later batch of the same wrapper, so offCategories and its category request run
        // once per load.
        var off: Set<String?>? = null
        return { list -> collectChosenBatch(list, off ?: offCategories(section).also { off = it }, categoryOf, onBatch) }
    }

    // Unlike chosenBatches, the off set is recomputed on every call.
    internal suspend fun chosenChannels(list: List<XtreamLiveChannel>): List<XtreamLiveChannel> {
        val off = offCategories(CatalogSection.LIVE)
        return if (off.isEmpty()) list else list.filter { it.categoryId !in off }
    }

    /** Hands [list] to [emit] in chunks of [batchSize]; returns the item count. */
    internal suspend fun <T> emitBatches(list: List<T>, batchSize: Int, emit: suspend (List<T>) -> Unit): Int {
        // The size is raised to at least 1. Five items with size 2 go out as 2, 2 and 1, and 5 is
        // returned. An empty list emits nothing and returns 0.
        for (part in list.chunked(batchSize.coerceAtLeast(1))) emit(part)
        return list.size
    }

    // ── live ──────────────────────────────────────────────────────────────

    suspend fun loadLiveCategories(): Result<List<XtreamLiveCategory>> = runCatching {
        // Any failure, from the playlist or the panel, is captured in the Result.
        if (m3u) playlist().liveCategories else parseCategories(requestJsonArray("get_live_categories"))
    }

    suspend fun loadLiveChannels(): Result<List<XtreamLiveChannel>> = runCatching {
        // Categories turned off by the user are removed from the channel list before it is
        // returned.
        chosenChannels(if (m3u) playlist().channels else parseChannels(requestJsonArray("get_live_streams")))
    }

    // Only the channels are filtered; the category list is returned whole.
    suspend fun loadLiveData(): Result<XtreamLiveData> = runCatching {
        if (m3u) {
            val list = playlist()
            XtreamLiveData(list.liveCategories, chosenChannels(list.channels))
        } else {
            // Both panel requests run concurrently; a failure of either fails the whole Result.
            val (categories, streams) = loadLiveDataBlock()
            XtreamLiveData(parseCategories(categories), chosenChannels(parseChannels(streams)))
        }
    }

    // Delegates to liveChannelsProgressiveBlock, which swaps the argument order.
    suspend fun loadLiveChannelsProgressive(
        firstBatchSize: Int,
        batchSize: Int,
        onBatch: suspend (List<XtreamLiveChannel>) -> Unit,
    ): Result<Int> = liveChannelsProgressiveBlock(onBatch, firstBatchSize, batchSize)

    /**
     * Asks the panel for the channels of every category that [channels] leaves empty (some
     * panels list those channels only per category) and returns the ones not yet known.
     */
    suspend fun completeEmptyCategories(
        categories: List<XtreamLiveCategory>,
        channels: List<XtreamLiveChannel>,
    ): List<XtreamLiveChannel> {
        // M3U and Stalker sources list every channel in their playlist, so there is nothing to
        // ask.
        if (m3u) return emptyList()
        // A category counts as filled when at least one channel carries its id. With channels in
        // "1" and "2" and categories 1, 2, 3 and 3, toAsk is ["3"].
        val filled = channels.mapTo(HashSet()) { it.categoryId }
        val known = channels.mapTo(HashSet()) { it.streamId }
        val toAsk = categories.map { it.categoryId }.filter { it !in filled }.distinct()
        if (toAsk.isEmpty()) return emptyList()
        val found = ArrayList<XtreamLiveChannel>()
        // At most four category requests run at once, and a failed category contributes an empty
        // list.
        for ((id, list) in fetchAllCategories(toAsk, Semaphore(4))) {
            // known.add is false for a stream already present, either in channels or found in an
            // earlier category, so a stream listed under two asked categories is kept once. The
            // copy takes the asked category's id, whatever the item reported.
            for (channel in list) if (known.add(channel.streamId)) found += channel.copy(categoryId = id)
        }
        // Channels found this way also go through the user's category filter.
        return chosenChannels(found)
    }

    // ── VOD and series ────────────────────────────────────────────────────

    suspend fun loadVodCategories(): Result<List<XtreamLiveCategory>> = runCatching {
        // The Stalker case must come first because stalker references are also m3u.
        when {
            stalker -> stalkerCatalog().vodCategories
            m3u -> playlist().vodCategories
            else -> parseCategories(requestJsonArray("get_vod_categories"))
        }
    }

    // Same source order as loadVodCategories, using each source's series categories.
    suspend fun loadSeriesCategories(): Result<List<XtreamLiveCategory>> = runCatching {
        when {
            stalker -> stalkerCatalog().seriesCategories
            m3u -> playlist().seriesCategories
            else -> parseCategories(requestJsonArray("get_series_categories"))
        }
    }

    // The loader applies the category filter, paces the batches and returns the item count.
    suspend fun loadVodStreamsProgressive(
        batchSize: Int,
        onBatch: suspend (List<XtreamVodStream>) -> Unit,
    ): Result<Int> = VodProgressiveLoader(this, onBatch, batchSize)()

    // Resolves to the single-parameter callback overload; the one below adds a running total.
    suspend fun loadSeriesProgressive(
        batchSize: Int,
        onBatch: suspend (List<XtreamSeries>) -> Unit,
    ): Result<Int> = SeriesProgressiveLoader(this, onBatch, batchSize)()

    /**
     * The same load, each chunk handed on with a running total: the items seen so far, or for a
     * Stalker portal the series it has loaded.
     */
    suspend fun loadSeriesProgressive(
        chunkSize: Int,
        onChunk: suspend (List<XtreamSeries>, Int) -> Unit,
    ): Result<Int> {
        // seen counts the items that reach this callback, which are the ones left after the
        // category filter.
        var seen = 0
        return loadSeriesProgressive(chunkSize) { batch: List<XtreamSeries> ->
            seen += batch.size
            // For Stalker the reported total is the larger of seen and StalkerSource.loadedSeries,
            // so it can exceed the items handed on so far. The explicitly typed single parameter
            // makes the call resolve to the one-argument overload, not to this function again.
            onChunk(batch, if (stalker) maxOf(seen, StalkerSource.loadedSeries(sourceServer)) else seen)
        }
    }

    // For M3U, first throws when the id is not in the playlist, which becomes a failed Result.
    // Only the rating, icon and extension are known there; the other fields stay empty or 0.
    suspend fun loadVodDetail(id: Int): Result<XtreamVodDetail> = runCatching {
        when {
            stalker -> StalkerSource.movieDetail(sourceServer, id)
            m3u -> {
                val movie = playlist().movies.first { it.streamId == id }
                XtreamVodDetail(id, "", "", "", "", "", 0, movie.rating, movie.icon, "", "", movie.containerExtension)
            }
            else -> {
                // Missing info or movie_data sections are replaced by empty objects, so every
                // field falls back to "" or its default instead of failing.
                val root = requestJsonObject("get_vod_info", "&vod_id=$id")
                val info = root.optJSONObject("info") ?: JSONObject()
                val data = root.optJSONObject("movie_data") ?: JSONObject()
                // Each text field tries a second key when the first is empty, e.g. plot then
                // description. backdrop_path may be a string or an array, and firstText takes its
                // first entry.
                XtreamVodDetail(
                    streamId = id,
                    plot = info.text("plot").ifEmpty { info.text("description") },
                    cast = info.text("cast").ifEmpty { info.text("actors") },
                    director = info.text("director"),
                    genre = info.text("genre"),
                    releaseDate = info.text("releasedate").ifEmpty { info.text("release_date") },
                    durationSeconds = info.text("duration_secs").toIntOrNull() ?: 0,
                    rating = info.text("rating"),
                    cover = info.text("movie_image").ifEmpty { info.text("cover_big") },
                    backdrop = firstText(info.opt("backdrop_path")),
                    youtubeTrailer = info.text("youtube_trailer"),
                    containerExtension = data.text("container_extension").ifEmpty { "mp4" },
                )
            }
        }
    }

    // As in loadVodDetail, an unknown id makes first throw and the Result fail.
    suspend fun loadSeriesDetail(id: Int): Result<XtreamSeriesDetail> = runCatching {
        when {
            stalker -> StalkerSource.seriesDetail(sourceServer, id)
            m3u -> {
                val list = playlist()
                val series = list.series.first { it.seriesId == id }
                // Episodes are grouped by their season number, and toSortedMap orders the seasons
                // ascending.
                val bySeason = list.episodesBySeries[id].orEmpty().groupBy { it.season }.toSortedMap()
                XtreamSeriesDetail(id, series.plot, series.cover, "", "", "", "", "", series.rating, "", bySeason)
            }
            else -> {
                // Season keys are sorted with EpisodeNumberTextComparator, and LinkedHashMap keeps
                // that order in episodesBySeason.
                val root = requestJsonObject("get_series_info", "&series_id=$id")
                val info = root.optJSONObject("info") ?: JSONObject()
                val bySeason = LinkedHashMap<Int, List<XtreamEpisode>>()
                // Episodes come keyed by season number ({"1": [...]}) or as a list of season lists.
                when (val episodes = root.opt("episodes")) {
                    is JSONObject -> for (key in episodes.keys().asSequence().toList().sortedWith(EpisodeNumberTextComparator())) {
                        // A key that is not a number is filed as season 0.
                        val season = key.toIntOrNull() ?: 0
                        bySeason[season] = episodesOf(episodes.optJSONArray(key), id, season)
                    }
                    is JSONArray -> for (i in 0 until episodes.length()) {
                        // In the array form the seasons have no keys, so each list is stored under
                        // the season read from its own first episode (0 when that episode has
                        // none). Empty lists are skipped.
                        val list = episodesOf(episodes.optJSONArray(i), id, 0)
                        if (list.isNotEmpty()) bySeason[list.first().season] = list
                    }
                }
                XtreamSeriesDetail(
                    seriesId = id,
                    plot = info.text("plot"),
                    cover = info.text("cover"),
                    backdrop = firstText(info.opt("backdrop_path")),
                    cast = info.text("cast"),
                    director = info.text("director"),
                    genre = info.text("genre"),
                    releaseDate = info.text("releaseDate").ifEmpty { info.text("release_date") },
                    rating = info.text("rating"),
                    youtubeTrailer = info.text("youtube_trailer"),
                    episodesBySeason = bySeason,
                )
            }
        }
    }

    // Episodes without an id are dropped. An episode's own season field overrides the season
    // passed in. The result is ordered with EpisodeNumberComparator.
    private fun episodesOf(array: JSONArray?, seriesId: Int, season: Int): List<XtreamEpisode> {
        if (array == null) return emptyList()
        return (0 until array.length()).mapNotNull { i ->
            val e = array.optJSONObject(i) ?: return@mapNotNull null
            val info = e.optJSONObject("info") ?: JSONObject()
            XtreamEpisode(
                episodeId = e.text("id").ifEmpty { return@mapNotNull null },
                seriesId = seriesId,
                season = e.text("season").toIntOrNull() ?: season,
                episodeNumber = e.text("episode_num").toIntOrNull() ?: 0,
                title = e.text("title"),
                containerExtension = e.text("container_extension").ifEmpty { "mp4" },
                plot = info.text("plot"),
                durationSeconds = info.text("duration_secs").toIntOrNull() ?: 0,
                cover = info.text("movie_image"),
            )
        }.sortedWith(EpisodeNumberComparator())
    }

    // ── guide ─────────────────────────────────────────────────────────────

    suspend fun loadShortEpg(streamId: Int): Result<List<XtreamEpgProgram>> = runCatching {
        // M3U guide data comes from M3uSource, which receives this api as well as the reference.
        when {
            stalker -> StalkerSource.shortEpg(sourceServer, streamId)
            m3u -> M3uSource.shortEpg(this, sourceServer, streamId)
            else -> epgListings(requestJsonObject("get_short_epg", "&stream_id=$streamId"))
        }
    }

    /** The programmes of the channel's whole guide table (past and coming). */
    suspend fun loadDayEpg(streamId: Int): Result<List<XtreamEpgProgram>> = runCatching {
        // M3U sources have no full table, so they return the same listings as loadShortEpg.
        when {
            stalker -> StalkerSource.dayEpg(sourceServer, streamId)
            m3u -> M3uSource.shortEpg(this, sourceServer, streamId)
            else -> epgListings(requestJsonObject("get_simple_data_table", "&stream_id=$streamId"))
        }
    }

    /** `epg_listings` entries; titles and descriptions come base64-encoded. */
    private fun epgListings(root: JSONObject): List<XtreamEpgProgram> {
        // A reply without epg_listings gives an empty list rather than a failure.
        val array = root.optJSONArray("epg_listings") ?: return emptyList()
        return (0 until array.length()).mapNotNull { i ->
            val e = array.optJSONObject(i) ?: return@mapNotNull null
            // Entries whose timestamps do not parse as whole numbers are dropped. Seconds become
            // milliseconds: 60 gives 60000.
            val start = e.text("start_timestamp").toLongOrNull() ?: return@mapNotNull null
            val stop = e.text("stop_timestamp").toLongOrNull() ?: return@mapNotNull null
            XtreamEpgProgram(
                channelId = e.text("channel_id"),
                startTime = start * 1000L,
                endTime = stop * 1000L,
                title = decode64(e.text("title")),
                description = decode64(e.text("description")),
            )
        }.sortedWith(XtreamEpgProgramStartTimeComparator())
    }

    // Invalid base64 makes Base64.decode throw, and the original text is kept. The result is
    // trimmed either way.
    private fun decode64(value: String): String =
        runCatching { String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8) }.getOrDefault(value).trim()

    /** The guide file of this source: the panel's xmltv.php, an M3U header's tvg-url, none for Stalker. */
    suspend fun xmlTvSourceUrl(): String = when {
        stalker -> ""
        // tvg-url may hold several comma-separated addresses; the first non-blank one is used, and
        // "" when there is none.
        m3u -> playlist().tvgUrl.split(',').map { it.trim() }.firstOrNull { it.isNotEmpty() }.orEmpty()
        else -> "$baseUrl/xmltv.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}"
    }

    internal fun openMaybeGzip(stream: InputStream): InputStream = XmlTvStore.openMaybeGzip(stream)

    /** Programmes of the wanted channels (ids compared without case) that have not ended 6 h ago. */
    internal fun parseXmlTv(input: InputStream, channelIds: Set<String>): Map<String, List<XtreamEpgProgram>> {
        // Ids are trimmed and lowercased so that the comparison with each programme's channel
        // attribute ignores case.
        val wanted = channelIds.mapTo(HashSet()) { it.trim().lowercase() }
        // Six hours is 21,600,000 ms, so a programme that stopped within the last six hours is
        // still kept.
        val from = System.currentTimeMillis() - 6 * 3_600_000L
        val out = HashMap<String, MutableList<XtreamEpgProgram>>()
        val parser = Xml.newPullParser()
        // A null encoding lets the parser take the encoding from the XML declaration or the
        // stream.
        parser.setInput(input, null)
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.name == "programme") {
                val channel = parser.getAttributeValue(null, "channel")?.trim().orEmpty()
                val start = xmlTvTime(parser.getAttributeValue(null, "start"))
                val stop = xmlTvTime(parser.getAttributeValue(null, "stop"))
                var title = ""
                var desc = ""
                // The depth of the programme tag marks where its END_TAG is. The inner loop walks
                // all children until that point, so the outer loop resumes after the programme.
                val depth = parser.depth
                var tag = parser.next()
                // Only the first title and the first desc found are kept; later ones, such as
                // other languages, are passed over.
                while (tag != XmlPullParser.END_DOCUMENT && !(tag == XmlPullParser.END_TAG && parser.depth == depth)) {
                    if (tag == XmlPullParser.START_TAG) when (parser.name) {
                        "title" -> if (title.isEmpty()) title = runCatching { parser.nextText() }.getOrDefault("").trim()
                        "desc" -> if (desc.isEmpty()) desc = runCatching { parser.nextText() }.getOrDefault("").trim()
                    }
                    tag = parser.next()
                }
                // The map key keeps the channel id as written in the file: a wanted "news.tv"
                // matches channel="News.tv", which is stored under "News.tv".
                if (channel.lowercase() in wanted && start != null && stop != null && stop > from && title.isNotEmpty()) {
                    out.getOrPut(channel) { ArrayList() } += XtreamEpgProgram(channel, start, stop, title, desc)
                }
            }
            event = parser.next()
        }
        // Each channel's programmes are sorted by start time.
        return out.mapValues { it.value.sortedWith(EpgStartTimeComparator()) }
    }

    // ── account ───────────────────────────────────────────────────────────

    /** user_info of the panel; a refused login fails. Also learns the time zone and live formats. */
    suspend fun loadAccountInfo(): Result<XtreamAccountInfo> = runCatching {
        // M3U and Stalker accounts have no user_info, so they always fail here.
        if (m3u) error("Compte sans informations")
        // An empty action gives the bare player_api.php address with credentials, whose reply
        // holds user_info and server_info.
        val root = JSONObject(requestText(""))
        val user = root.optJSONObject("user_info") ?: error("Connexion au serveur refusée")
        // Only an explicit auth of "0" is refused; a missing auth field passes.
        if (user.text("auth") == "0") error("Connexion au serveur refusée")
        // An unknown zone name is ignored. A valid one is stored under baseUrl for serverZone and
        // any other instance of the same panel.
        root.optJSONObject("server_info")?.text("timezone")
            ?.let { runCatching { ZoneId.of(it) }.getOrNull() }
            ?.let { serverZones[baseUrl] = it }
        // The formats are passed to LiveFormat even when the list is empty.
        val formats = user.optJSONArray("allowed_output_formats")
            ?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty()
        LiveFormat.learnAllowed(baseUrl, formats)
        XtreamAccountInfo(
            username = user.text("username").ifEmpty { username },
            status = user.text("status"),
            expirationTimestamp = user.text("exp_date").toLongOrNull(),
            activeConnections = user.text("active_cons").toIntOrNull() ?: 0,
            maxConnections = user.text("max_connections").toIntOrNull() ?: 0,
            createdTimestamp = user.text("created_at").toLongOrNull(),
            isTrial = user.text("is_trial") == "1",
            allowedOutputFormats = formats,
        )
    }

    /** Time zone the panel reports (server_info.timezone); the device zone when it gives none. */
    suspend fun serverZone(): ZoneId {
        // A zone already learned for this panel is returned without a request.
        serverZones[baseUrl]?.let { return it }
        // A successful loadAccountInfo fills serverZones as a side effect; M3U sources and failed
        // logins fall back to the device zone without storing it.
        if (m3u || loadAccountInfo().isFailure) return ZoneId.systemDefault()
        // A successful login that reported no zone stores the device zone, so later calls skip the
        // request.
        return serverZones.getOrPut(baseUrl) { ZoneId.systemDefault() }
    }

    // ── catch-up ──────────────────────────────────────────────────────────

    /**
     * Catch-up address of [durationMin] minutes from [startMs] in the shape the server accepts:
     * the remembered shape is tried first, then the others in turn ([CatchupFormat]); the one that
     * answers is kept for this server.
     */
    suspend fun catchupUrl(streamId: Int, startMs: Long, durationMin: Int, zone: ZoneId): String {
        // Each pass builds the address in the current shape and probes it. A shape that answers is
        // confirmed and returned. Otherwise CatchupFormat advances, and when it has no further
        // shape the address in the shape it ends on is returned unprobed. The loop ends only
        // through one of these two returns.
        val key = CatchupFormat.keyOf(baseUrl)
        while (true) {
            val url = catchupUrlOf(CatchupFormat.of(key), streamId, startMs, durationMin, zone)
            if (answers(url)) {
                CatchupFormat.confirm(key)
                return url
            }
            if (!CatchupFormat.next(key)) return catchupUrlOf(CatchupFormat.of(key), streamId, startMs, durationMin, zone)
        }
    }

    /** Mime type of the catch-up shape in use for this server. */
    fun catchupMime(): String? =
        if (CatchupFormat.of(CatchupFormat.keyOf(baseUrl)) == CatchupFormat.HLS) MimeTypes.APPLICATION_M3U8 else MimeTypes.VIDEO_MP2T

    internal fun catchupUrlOf(format: Int, streamId: Int, startMs: Long, durationMin: Int, zone: ZoneId): String {
        // The PATH_UTC shape writes the start in UTC; every other shape uses the zone passed in,
        // usually the panel's.
        val at = Instant.ofEpochMilli(startMs).atZone(if (format == CatchupFormat.PATH_UTC) ZoneOffset.UTC else zone)
        val start = TIMESHIFT_TIME.format(at)
        val u = Uri.encode(username)
        val p = Uri.encode(password)
        return when (format) {
            // PHP uses query parameters, HLS a path ending in .m3u8, and every other shape,
            // PATH_UTC included, the same path ending in .ts.
            CatchupFormat.PHP ->
                "$baseUrl/streaming/timeshift.php?username=$u&password=$p&stream=$streamId&start=$start&duration=$durationMin"
            CatchupFormat.HLS -> "$baseUrl/timeshift/$u/$p/$durationMin/$start/$streamId.m3u8"
            else -> "$baseUrl/timeshift/$u/$p/$durationMin/$start/$streamId.ts"
        }
    }

    /** True when the address answers 2xx with something other than an HTML page. */
    private suspend fun answers(url: String): Boolean = withContext(Dispatchers.IO) {
        // Any exception, such as a timeout or a refused connection, counts as not answering.
        runCatching {
            val conn = LivaHttp.open(url).apply {
                connectTimeout = 8_000
                readTimeout = 10_000
                instanceFollowRedirects = true
                // The Range header asks for the first 1024 bytes only, so a probe does not
                // download the stream; a 206 reply still counts as 2xx.
                setRequestProperty("Range", "bytes=0-1023")
                setRequestProperty("User-Agent", requestUserAgent())
            }
            try {
                // An HTML page sent with a 2xx status is rejected; a reply without a content type
                // is accepted.
                conn.responseCode in 200..299 && conn.contentType?.startsWith("text/html", true) != true
            } finally {
                conn.disconnect()
            }
        }.getOrDefault(false)
    }

    private companion object {
        /**
         * Hours and minutes are joined by a dash and set off from the date by a colon.
         */
        val TIMESHIFT_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")
    }
}

/** Text of a JSON value; null and missing give "". */
private fun JSONObject.text(key: String): String =
    opt(key).let { if (it == null || it == JSONObject.NULL) "" else it.toString().trim() }

/** The value itself, or the first entry of an array. */
private fun firstText(value: Any?): String = when (value) {
    is JSONArray -> if (value.length() > 0) value.optString(0).trim() else ""
    // A JSON null and a missing value both give "".
    null, JSONObject.NULL -> ""
    else -> value.toString().trim()
}

/** XMLTV time `yyyyMMddHHmm[ss][ ±hhmm]` in epoch ms; no offset means the device zone. */
internal fun xmlTvTime(raw: String?): Long? {
    // A null or trimmed text that does not start with the expected digits gives null.
    val match = XMLTV_TIME_PATTERN.find(raw?.trim() ?: return null) ?: return null
    val local = runCatching {
        // padEnd adds "00" seconds to a 12-digit value. Impossible values such as month 13 make
        // parse throw, which gives null.
        LocalDateTime.parse(match.groupValues[1].padEnd(14, '0'), DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
    }.getOrNull() ?: return null
    // Group 2 is "" when the text carries no offset.
    val offset = match.groupValues[2]
    // An offset ZoneOffset cannot read, such as one beyond ±18 hours, makes of() throw, and the
    // result is null.
    return runCatching {
        if (offset.isEmpty()) local.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        else local.toInstant(ZoneOffset.of(offset)).toEpochMilli()
    }.getOrNull()
}

/**
 * Orders programmes by start time only; equal starts compare as equal.
 */
private class EpgStartTimeComparator : Comparator<XtreamEpgProgram> {
    override fun compare(a: XtreamEpgProgram, b: XtreamEpgProgram): Int =
        compareValues(a.startTime, b.startTime)
}

/**
 * Requests the live categories and the live streams concurrently and returns both as a pair.
 */
internal suspend fun XtreamApi.loadLiveDataBlock() = coroutineScope {
        // Both requests start at once. If either throws, coroutineScope cancels the other and
        // rethrows, so the caller gets one failure.
        val categories = async { requestJsonArray("get_live_categories") }
        val streams = async { requestJsonArray("get_live_streams") }

        Pair(categories.await(), streams.await())
    }

// A failed request yields an empty channel list for that category.
private suspend fun XtreamApi.fetchCategoryChannels(gate: Semaphore, id: String) = gate.withPermit {
    // The category id is URI-encoded because it goes into the query string as text.
    Pair(id, runCatching { parseChannels(requestJsonArray("get_live_streams", "&category_id=${Uri.encode(id)}")) }.getOrDefault(emptyList()))
}

/**
 * One coroutine starts per category, and the semaphore decides how many request at once. Results
 * come back in toAsk order.
 */
private suspend fun XtreamApi.fetchAllCategories(toAsk: List<String>, gate: Semaphore) = coroutineScope {
    toAsk.map {
        async {
            fetchCategoryChannels(gate, it)
        }
    }.map {
        it.await()
    }
}

/**
 * Keeps the items whose category is not turned off, in their original order.
 */
private suspend fun <T> collectChosenBatch(
    list: List<T>,
    off: Set<String?>,
    categoryOf: (T) -> String?,
    onBatch: suspend (List<T>) -> Unit,
) {
    val collection = ArrayList<T>()
    for (i in list) if (categoryOf(i) !in off) collection.add(i)

    // A batch whose items are all turned off is not handed on at all.
    if (collection.isNotEmpty()) onBatch(collection)
}

/**
 * Hands live channels on in batches: M3U sources split the finished playlist, while panels stream
 * get_live_streams and flush whenever the pacer allows.
 */
internal suspend fun XtreamApi.liveChannelsProgressiveBlock(
        onBatch: suspend (List<XtreamLiveChannel>) -> Unit,
        firstBatchSize: Int,
        batchSize: Int,
    ): Result<Int> {
        // Every batch, including the M3U ones that chosenChannels already filtered, goes through
        // the category filter of chosenBatches.
        val emitBatch = chosenBatches(CatalogSection.LIVE, { it.categoryId }, onBatch)
        return runCatching {
            if (m3u) {
                val channels = chosenChannels(playlist().channels)
                // The first batch holds up to firstBatchSize channels (at least 1), and the rest
                // follow in chunks of batchSize.
                val firstSize = firstBatchSize.coerceAtLeast(1)
                channels.take(firstSize).takeIf { it.isNotEmpty() }?.let { emitBatch(it) }
                emitBatches(channels.drop(firstSize), batchSize, emitBatch)
                // The M3U count is the number of channels left after the category filter.
                return@runCatching channels.size
            }
            var total = 0
            val batch = ArrayList<XtreamLiveChannel>(batchSize)
            // The pacer starts with the first batch size and is replaced after the first flush.
            var pacer = BatchPacer(firstBatchSize.coerceAtLeast(1))
            var firstBatchEmitted = false
            // Channels are read one by one and handed on in paced batches.
            streamJsonArray("get_live_streams") { reader ->
                // A null from readLiveChannel is skipped and not counted in total.
                val channel = readLiveChannel(reader)
                if (channel != null) {
                    batch.add(channel)
                    total++
                    if (pacer.shouldFlush(batch.size)) {
                        val chunk = batch.toList()
                        batch.clear()
                        emitBatch(chunk)
                        if (!firstBatchEmitted) {
                            firstBatchEmitted = true
                            // Only the first batch uses the first size; later batches are paced by
                            // batchSize.
                            // A zero or negative batchSize is raised to one.
                            pacer = BatchPacer(batchSize.coerceAtLeast(1))
                        }
                    }
                }
            }
            // Channels still buffered when the array ends are handed on as a last batch.
            if (batch.isNotEmpty()) emitBatch(batch.toList())
            // total counts every parsed channel, including those the category filter later drops
            // from the batches.
            total
        }
    }

/**
 * Produces films in batches. Stalker portals and M3U playlists are split into fixed chunks, while
 * panels stream get_vod_streams through a VodStreamBatchReader that shares its buffer and count
 * with this loader.
 */
private class VodProgressiveLoader(
    private val api: XtreamApi,
    private val onBatch: suspend (List<XtreamVodStream>) -> Unit,
    private val batchSize: Int,
) {
    suspend operator fun invoke(): Result<Int> {
        val persistMovies: suspend (List<XtreamVodStream>) -> Unit =
            api.chosenBatches(CatalogSection.MOVIES, { it.categoryId }, onBatch)
        return runCatching {
            when {
                // Stalker is tested before m3u because its references are also M3U references.
                api.stalker -> {
                    val catalog = api.stalkerCatalog()
                    api.emitBatches(catalog.movies, batchSize, persistMovies)
                }
                api.m3u -> {
                    val tracks = api.playlist()
                    api.emitBatches(tracks.movies, batchSize, persistMovies)
                }
                else -> {
                    // A mutable int holder, so the separate reader object can increase the count
                    // that this loader returns.
                    val total = Ref.IntRef()
                    val buffer = ArrayList<XtreamVodStream>(batchSize)
                    // The size is raised to at least 1 before the pacer sees it.
                    val pacer = BatchPacer(batchSize.coerceAtLeast(1))
                    api.streamJsonArray(
                        "get_vod_streams",
                        VodStreamBatchReader(api, buffer, total, pacer, persistMovies),
                    )
                    // Emit whatever is left after the stream ends.
                    if (buffer.isNotEmpty()) {
                        persistMovies(buffer.toList())
                    }
                    total.element
                }
            }
        }
    }
}

/**
 * The per-item callback for streamJsonArray. It adds each valid film to the shared buffer,
 * increases the shared count and flushes a copy when the pacer allows. Leftover items stay in the
 * buffer for VodProgressiveLoader to emit.
 */
internal class VodStreamBatchReader(
    private val api: XtreamApi,
    private val batch: ArrayList<XtreamVodStream>,
    private val total: Ref.IntRef,
    private val pacer: BatchPacer,
    private val emit: suspend (List<XtreamVodStream>) -> Unit,
) : suspend (JsonReader) -> Unit {
    override suspend fun invoke(reader: JsonReader) {
        api.readVodStream(reader)?.let {
            batch.add(it)
            total.element++
            if (pacer.shouldFlush(batch.size)) {
                // A copy is handed on before clearing, so emit never sees the buffer change under
                // it.
                val chunk = batch.toList()
                batch.clear()
                emit(chunk)
            }
        }
    }
}

/**
 * Same flow as VodProgressiveLoader for series. The streaming callback is a lambda here, so the
 * count can be a plain local variable captured by it.
 */
private class SeriesProgressiveLoader(
    private val api: XtreamApi,
    private val onBatch: suspend (List<XtreamSeries>) -> Unit,
    private val batchSize: Int,
) {
    suspend operator fun invoke(): Result<Int> {
        val persistSeries: suspend (List<XtreamSeries>) -> Unit =
            api.chosenBatches(CatalogSection.SERIES, { it.categoryId }, onBatch)
        return runCatching {
            when {
                api.stalker -> {
                    val catalog = api.stalkerCatalog()
                    api.emitBatches(catalog.series, batchSize, persistSeries)
                }
                api.m3u -> {
                    val tracks = api.playlist()
                    api.emitBatches(tracks.series, batchSize, persistSeries)
                }
                else -> {
                    var total = 0
                    val buffer = ArrayList<XtreamSeries>(batchSize)
                    val pacer = BatchPacer(batchSize.coerceAtLeast(1))
                    // Items that are not objects, or lack a positive series_id, are skipped and
                    // not counted.
                    api.streamJsonArray("get_series") { reader ->
                        api.readSeries(reader)?.let {
                            buffer.add(it)
                            total++
                            if (pacer.shouldFlush(buffer.size)) {
                                val chunk = buffer.toList()
                                buffer.clear()
                                persistSeries(chunk)
                            }
                        }
                    }
                    // Emit whatever is left after the stream ends.
                    if (buffer.isNotEmpty()) {
                        persistSeries(buffer.toList())
                    }
                    // The count includes series later dropped by the category filter.
                    total
                }
            }
        }
    }
}
