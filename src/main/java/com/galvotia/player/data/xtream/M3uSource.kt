package com.galvotia.player.data.xtream

import android.content.Context
import android.net.Uri
import com.galvotia.player.data.net.LivaHttp
import com.galvotia.player.data.net.UserAgentFallback
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * M3U support. A list is downloaded into app storage, parsed into live channels,
 * VOD and series, then cached in memory and on disk.
 *
 * Series have no dedicated entries in M3U: episodes are detected from titles like
 * "Show S02E05" and grouped into series.
 *
 * The EPG comes from the header (`url-tvg` / `x-tvg-url` / `tvg-url`); a `tvg-type`
 * attribute is used as a strong classification hint.
 */
object M3uSource {
    const val PREFIX = "m3u:"
    private const val FILE_PREFIX = "m3u:file:"
    const val ACCOUNT_USER = "m3u"
    const val ACCOUNT_PASS = "m3u"

    /** Locks serializing list loads and EPG loads. */
    private val gate = Mutex()
    private val epgGate = Mutex()

    /** A parsed list held in memory with the time it was loaded. */
    class Loaded(val playlist: M3uPlaylist, val at: Long)

    /**
     * How long a parsed list is trusted before a reload is allowed.
     * A forced refresh always reloads.
     */
    private const val MEMORY_TTL_MS = 30 * 60 * 1000L

    /** How long a loaded XMLTV guide is reused. */
    private const val EPG_TTL_MS = 6 * 60 * 60 * 1000L
    /**
     * The field is volatile so a directory set by init is seen by the warm-up thread.
     */
    @Volatile
    private var baseDir: File? = null
    private val memory = ConcurrentHashMap<String, Loaded>()

    /** key -> slim stream-id/url index, shared between prefetch and playback. */
    private val urlIndex = ConcurrentHashMap<String, StreamUrls>()
    /** One serialization lock per URL so a prefetch and a real load never duplicate work. */
    private val diskLocks = ConcurrentHashMap<String, Any>()

    /** Guide source the cached programmes come from, and when they were loaded. */
    @Volatile
    private var epgKey = ""
    @Volatile
    private var epgAt = 0L
    @Volatile
    private var epgPrograms: Map<String, List<XtreamEpgProgram>> = emptyMap()

    /** Cache key of a list URL. */
    private fun key(url: String) = url.trim()

    private val VIDEO_EXTENSIONS = setOf("mp4", "mkv", "avi", "mov", "m4v", "wmv", "flv", "webm", "mpg", "mpeg")

    /** Resolved per-list stream tables, enough to play without the whole player list. */
    class StreamUrls(
        val live: Map<Int, String>,
        val movies: Map<Int, String>,
        val episodes: Map<String, String>,
    )

    /**
     * Only double-quoted values are captured. Unquoted attribute values are ignored.
     */
    private val ATTRIBUTE = Regex("""([A-Za-z0-9_-]+)\s*=\s*"([^"]*)"""")
    /**
     * "Show S02E05 Pilot" gives show "Show", season 2, episode 5 and rest " Pilot". Seasons take
     * one or two digits and episodes one to three.
     */
    private val EPISODE = Regex("""^(.*?)[\s._\-|]*[Ss](\d{1,2})[\s._\-]*[Ee](\d{1,3})\b(.*)$""")

    fun isM3u(apiUrl: String?): Boolean {
        val v = apiUrl?.trim() ?: return false
        return v.startsWith(PREFIX, ignoreCase = true)
    }

    fun isFileSource(apiUrl: String): Boolean =
        apiUrl.trim().startsWith(FILE_PREFIX, ignoreCase = true)

    /** Human-readable label for a saved list (file name for local ones). */
    fun displaySource(apiUrl: String): String {
        val v = apiUrl.trim()
        if (StalkerSource.isStalker(v)) return StalkerSource.displaySource(v)
        return when {
            v.startsWith(FILE_PREFIX, ignoreCase = true) -> java.io.File(v.substring(FILE_PREFIX.length)).name
            v.startsWith(PREFIX, ignoreCase = true) -> v.substring(PREFIX.length)
            else -> v
        }
    }

    fun forUrl(url: String): String = "$PREFIX${url.trim()}"

    /** Source ref for a list imported as a local file. */
    fun forFile(file: File): String = "$FILE_PREFIX${file.absolutePath}"

    private fun sourceFile(apiUrl: String): File =
        File(apiUrl.trim().substring(FILE_PREFIX.length))

    /** Must run before any file import / cache access. */
    fun init(context: Context) {
        UserAgentFallback.init(context)
        // The directory is set once, and later calls keep the first one.
        if (baseDir == null) {
            baseDir = File(context.applicationContext.filesDir, "m3u").apply { mkdirs() }
        }
    }

    /** Persists bytes already in memory as a local list file; returns its source ref. */
    @Throws(IOException::class)
    fun importBytes(context: Context, bytes: ByteArray): String {
        init(context)
        val dir = baseDir ?: error("Stockage indisponible")
        // A random name means repeated imports never overwrite each other.
        val file = File(dir, "list_${UUID.randomUUID()}.m3u")
        file.writeBytes(bytes)
        return forFile(file)
    }

    /** Copies a picked M3U/M3U8 file into app storage and returns its source ref. */
    suspend fun importFile(context: Context, uri: Uri): String = withContext(Dispatchers.IO) {
        init(context)
        val dir = baseDir ?: error("Stockage indisponible")
        val dest = File(dir, "list_${UUID.randomUUID()}.m3u")
        // openInputStream can return null, which is reported as an unreadable file.
        context.contentResolver.openInputStream(uri).use { input ->
            checkNotNull(input) { "Fichier illisible" }
            dest.outputStream().use { output -> input.copyTo(output) }
        }
        forFile(dest)
    }

    suspend fun load(apiUrl: String, forceRefresh: Boolean = false): M3uPlaylist = withContext(Dispatchers.IO) {
        // One mutex covers every URL, so loads of different lists also wait for each other.
        gate.withLock {
            val url = key(apiUrl)
            val now = System.currentTimeMillis()
            val warm = memory[url]

            // Fresh enough: keep every stream built on screen, do no work at all.
            if (!forceRefresh && warm != null && now - warm.at < MEMORY_TTL_MS) {
                return@withContext warm.playlist
            }

            val playlist = when {
                StalkerSource.isStalker(apiUrl) -> {
                    // Network first; a dead portal falls back to the playlist already in memory.
                    val result = runCatching { StalkerSource.loadPlaylist(apiUrl) }
                    result.getOrNull()
                        ?: warm?.playlist
                        ?: throw (result.exceptionOrNull() ?: IllegalStateException("Portail inaccessible"))
                }
                isFileSource(apiUrl) -> parseFile(sourceFile(apiUrl))
                else -> {
                    // Network first, then the copy in memory, then the disk cache.
                    val result = runCatching { downloadWithFallback(apiUrl) }
                    result.getOrNull()
                        ?: warm?.playlist
                        ?: cacheFile(apiUrl)
                            ?.takeIf { it.exists() && it.length() > 0 }
                            ?.let(::parseFile)
                        ?: throw (result.exceptionOrNull() ?: IllegalStateException("Liste M3U inaccessible"))
                }
            }
            // The time is stored as now even when the list came from the in-memory or disk
            // fallback, so a non-forced load within the TTL does not try the network again.
            memory[url] = Loaded(playlist, now)
            rememberUrls(apiUrl, playlist)
            playlist
        }
    }

    /**
     * Parses the local file (or the disk cache of a remote list) and promotes it
     * into memory; null when there is none.
     */
    private fun loadFromDisk(apiUrl: String): M3uPlaylist? {
        val file = when {
            isFileSource(apiUrl) -> sourceFile(apiUrl)
            else -> cacheFile(apiUrl)
        }
        if (file == null || !file.exists() || file.length() == 0L) return null
        val playlist = parseFile(file)
        memory[key(apiUrl)] = Loaded(playlist, System.currentTimeMillis())
        rememberUrls(apiUrl, playlist)
        return playlist
    }

    private fun rememberUrls(apiUrl: String, playlist: M3uPlaylist) {
        // The in-memory index is set before the disk write, so a failed write still leaves
        // playback working in this process.
        urlIndex[key(apiUrl)] = StreamUrls(playlist.liveUrls, playlist.movieUrls, playlist.episodeUrls)
        // Persist a slim id/url index so a fresh process plays without holding the whole
        // list in memory (one line per stream instead of a full playlist object graph).
        val idx = indexFile(apiUrl) ?: return
        // The index is written to a temporary file and then renamed, so a reader never parses a
        // half-written index.
        val tmp = File(idx.parentFile, "${idx.name}.tmp")
        try {
            tmp.bufferedWriter(Charsets.UTF_8).use { w ->
                for ((id, u) in playlist.liveUrls) w.append('L').append('\t').append(id.toString()).append('\t').append(u).append('\n')
                for ((id, u) in playlist.movieUrls) w.append('M').append('\t').append(id.toString()).append('\t').append(u).append('\n')
                for ((id, u) in playlist.episodeUrls) w.append('E').append('\t').append(id).append('\t').append(u).append('\n')
            }
            if (!tmp.renameTo(idx)) {
                tmp.copyTo(idx, overwrite = true)
                tmp.delete()
            }
        } catch (_: Throwable) {
            // The index is only a speed-up; a failed write is ignored.
        }
    }

    private fun indexFile(apiUrl: String): File? {
        val dir = baseDir ?: return null
        // The SHA-1 of the trimmed URL gives a fixed 40-character hex name that carries no URL
        // characters. cacheFile uses the same digest with a different prefix.
        val name = MessageDigest.getInstance("SHA-1")
            .digest(apiUrl.trim().toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        return File(dir, "urls_$name.idx")
    }

    private fun streamUrls(apiUrl: String): StreamUrls? {
        // Lookup order is the parsed list in memory, then the in-memory index, then the index
        // file, then a full parse of the cached list.
        memory[key(apiUrl)]?.let { return StreamUrls(it.playlist.liveUrls, it.playlist.movieUrls, it.playlist.episodeUrls) }
        urlIndex[key(apiUrl)]?.let { return it }
        readUrls(apiUrl)?.let { urlIndex[key(apiUrl)] = it; return it }
        return cached(apiUrl)?.let { StreamUrls(it.liveUrls, it.movieUrls, it.episodeUrls) }
    }

    private fun readUrls(apiUrl: String): StreamUrls? {
        val idx = indexFile(apiUrl) ?: return null
        if (!idx.exists() || idx.length() == 0L) return null
        return try {
            val live = HashMap<Int, String>(); val movies = HashMap<Int, String>(); val episodes = HashMap<String, String>()
            // Layout: "<type>\t<id>\t<url>", type being L, M or E.
            idx.bufferedReader(Charsets.UTF_8).forEachLine { line ->
                val t1 = line.indexOf('\t')
                // The tab must sit at index 1, so the type is exactly one character.
                if (t1 != 1) return@forEachLine
                val t2 = line.indexOf('\t', t1 + 1)
                // An empty id field skips the line. Everything after the second tab is the URL.
                if (t2 <= t1 + 1) return@forEachLine
                val key = line.substring(t1 + 1, t2)
                val url = line.substring(t2 + 1)
                // Unknown type letters and non-numeric live or movie ids are skipped.
                when (line[0]) {
                    'L' -> key.toIntOrNull()?.let { live[it] = url }
                    'M' -> key.toIntOrNull()?.let { movies[it] = url }
                    'E' -> episodes[key] = url
                }
            }
            StreamUrls(live, movies, episodes)
        } catch (_: Throwable) { null }
    }

    fun liveUrl(apiUrl: String, streamId: Int): String {
        if (StalkerSource.isStalker(apiUrl)) return StalkerSource.mediaUri(apiUrl, streamId)
        // An unknown id gives an empty string, not null.
        return streamUrls(apiUrl)?.live?.get(streamId).orEmpty()
    }

    fun movieUrl(apiUrl: String, streamId: Int): String {
        if (StalkerSource.isStalker(apiUrl)) return StalkerSource.movieUri(apiUrl, streamId)
        return streamUrls(apiUrl)?.movies?.get(streamId).orEmpty()
    }

    fun episodeUrl(apiUrl: String, episodeId: String): String {
        if (StalkerSource.isStalker(apiUrl)) return StalkerSource.episodeUri(apiUrl, episodeId)
        return streamUrls(apiUrl)?.episodes?.get(episodeId).orEmpty()
    }

    /** Up to 12 upcoming programmes of a live channel, from the list's XMLTV guide. */
    suspend fun shortEpg(api: XtreamApi, apiUrl: String, streamId: Int): List<XtreamEpgProgram> {
        // A failed load yields an empty guide instead of an exception.
        val playlist = runCatching { load(apiUrl) }.getOrNull() ?: return emptyList()
        val channel = playlist.channels.firstOrNull { it.streamId == streamId } ?: return emptyList()
        val epgId = channel.epgChannelId.trim()
        if (epgId.isEmpty() || playlist.tvgUrl.isBlank()) return emptyList()
        val programs = epgGate.withLock {
            val now = System.currentTimeMillis()
            // Only one guide is held at a time, keyed on the whole tvgUrl string, so switching to
            // a list with another guide reloads it.
            if (epgKey != playlist.tvgUrl || now - epgAt > EPG_TTL_MS) {
                // The guide is loaded only for ids used by this list's channels.
                val ids = playlist.channels.asSequence()
                    .map { it.epgChannelId.trim() }
                    .filter { it.isNotEmpty() }
                    .toSet()
                // Only the first non-blank URL of a comma-separated tvgUrl is fetched.
                val guideUrl = playlist.tvgUrl.split(',').map { it.trim() }.firstOrNull { it.isNotEmpty() }
                val epg = if (guideUrl == null) null else api.loadXmlTvEpgFrom(ids, guideUrl).getOrNull()
                epgKey = playlist.tvgUrl
                if (epg != null) {
                    epgPrograms = epg.programsByChannel
                    epgAt = now
                } else {
                    epgPrograms = emptyMap()
                    // A failed guide is retried after ten minutes instead of the full TTL.
                    epgAt = now - 21_000_000L
                }
            }
            epgPrograms
        }
        val list = programs[epgId] ?: programs[epgId.lowercase()] ?: return emptyList()
        val now = System.currentTimeMillis()
        return list.filter { it.endTime > now }.sortedBy { it.startTime }.take(12)
    }

    /** The URL without its rotating auth-token query parameters. */
    private fun stableUrl(url: String): String {
        // Strip rotating auth tokens so the same channel keeps one id across reloads.
        val qi = url.indexOf('?')
        if (qi < 0) return url
        val query = url.substring(qi + 1)
        val kept = query.split('&').filter {
            val name = it.substringBefore('=').lowercase()
            name !in TOKEN_PARAMS
        }
        if (kept.size == query.split('&').size) return url
        val base = url.substring(0, qi)
        return if (kept.isEmpty()) base else "$base?${kept.joinToString("&")}"
    }

    /**
     * Names are matched lowercased and exactly, so single-letter names such as "e" and "t" drop
     * any parameter named exactly that.
     */
    private val TOKEN_PARAMS = setOf(
        "token", "tk", "auth", "authtoken", "auth_token", "sig", "signature",
        "expires", "exp", "e", "st", "hash", "wmsauthsign", "hdnts", "md5",
        "key", "session", "sid", "t", "ts",
    )

    private fun stableInt(value: String): Int {
        // Clearing the sign bit keeps the value at or above 0, and 0 is mapped to 1, so ids are
        // always positive. A hashCode of -5 gives 2147483643.
        val hash = value.hashCode() and Int.MAX_VALUE
        return if (hash == 0) 1 else hash
    }

    private fun parseEmpty(): M3uPlaylist {
        return M3uPlaylist(
            "",
            emptyList(), emptyList(),
            emptyList(), emptyList(),
            emptyList(), emptyList(),
            emptyMap(), emptyMap(),
            emptyMap(), emptyMap(),
        )
    }

    /** Downloads the list, trying each user agent from [UserAgentFallback] until one works. */
    private fun downloadWithFallback(url: String): M3uPlaylist {
        val dest = cacheFile(url) ?: error("Stockage indisponible")
        var lastError: Exception? = null
        var served = false
        for (agent in UserAgentFallback.attempts(url)) {
            val tmp = try {
                download(url, agent, dest)
            } catch (e: HttpStatusException) {
                // A 204, or an empty body, which download reports as 204, marks the server as
                // having answered and moves on to the next user agent without recording an error.
                // Another status moves on only when it looks like a blocked agent.
                if (e.code == 204) { served = true; continue } else { lastError = e; if (UserAgentFallback.INSTANCE.looksBlocked(e.code)) continue else break }
            } catch (e: Exception) {
                // A transport failure ends the loop. Only blocked-agent statuses and empty or
                // unparsable bodies move on to the next user agent.
                if (lastError == null || !served) lastError = e
                break
            }
            val parsed = try {
                parseFile(tmp)
            } catch (e: Exception) {
                lastError = e
                tmp.delete()
                continue
            }
            if (!parsed.isEmpty) {
                // renameTo can fail when the target exists, so the old cache is removed first.
                // Copying is the fallback when the rename still fails.
                if (dest.exists()) dest.delete()
                if (!tmp.renameTo(dest)) { tmp.copyTo(dest, overwrite = true); tmp.delete() }
                UserAgentFallback.remember(url, agent)
                return parsed
            }
            // An empty parse leaves the previous cache file untouched.
            tmp.delete()
            served = true
        }
        // When every agent failed, the last good cache is used, but only if it still parses to a
        // non-empty list.
        if (dest.exists() && dest.length() > 0) {
            runCatching { parseFile(dest) }.getOrNull()?.let { if (!it.isEmpty) return it }
        }
        // The call throws only when no agent got an answer. When a server answered but gave
        // nothing usable, the result is an empty list rather than an error.
        if (!served) throw lastError ?: IllegalStateException("Liste M3U inaccessible")
        return parseEmpty()
    }

    /**
     * Downloads the list to a `.part` next to [dest] and returns it, transparently
     * decompressing gzip'd M3U.
     */
    private fun download(uri: String, userAgent: String, dest: File): File {
        // Precondition: uri starts with PREFIX. The first PREFIX.length characters are dropped
        // without checking.
        val urlStr = uri.trim().substring(PREFIX.length).trim()
        val tmp = File(dest.parentFile, "${dest.name}.part")
        var connection: HttpURLConnection? = null
        try {
            connection = LivaHttp.open(urlStr)
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 20_000
                // The read timeout is how long the transfer may stall between
                // two data bursts, not a cap on its total time.
                readTimeout = 120_000
                instanceFollowRedirects = true
                useCaches = false
                setRequestProperty("Accept", "*/*")
                setRequestProperty("User-Agent", userAgent)
            }
            val code = connection.responseCode
            // Non-2xx statuses become HttpStatusException, so the caller tries the next user
            // agent.
            if (code !in 200..299) throw HttpStatusException(code)

            // Peek at the gzip magic bytes; a plain M3U is copied through untouched.
            val raw = BufferedInputStream(connection.inputStream, 65_536)
            // mark(4) allows the two peeked bytes to be reset and read again by whichever stream
            // follows. On an empty body read returns -1, so plain copying is chosen.
            raw.mark(4)
            val b0 = raw.read()
            val b1 = raw.read()
            raw.reset()
            val source = if (b0 == 0x1f && b1 == 0x8b) GZIPInputStream(raw, 65_536) else raw
            source.use { input -> tmp.outputStream().use { out -> input.copyTo(out) } }
            if (tmp.length() == 0L) throw HttpStatusException(204)
            return tmp
        } catch (e: Exception) {
            tmp.delete()
            // Common network failures are turned into user-facing messages, and any other
            // exception is rethrown unchanged.
            throw when (e) {
                is UnknownHostException -> IllegalStateException("Serveur introuvable")
                is SocketTimeoutException -> IllegalStateException("Le serveur met trop de temps à répondre")
                is ConnectException -> IllegalStateException("Connexion au serveur refusée")
                is MalformedURLException -> IllegalStateException("Adresse de la liste invalide")
                else -> e
            }
        } finally {
            // This also runs on success, after the body has been fully copied to the part file.
            connection?.disconnect()
        }
    }

    class HttpStatusException(val code: Int) : IllegalStateException("Erreur serveur HTTP $code")

    enum class Kind { LIVE, MOVIE, SERIES }

    /** One parsed #EXTINF + URL pair. */
    class Entry(
        val name: String,
        val group: String,
        val logo: String,
        val tvgId: String,
        val type: String,
        val url: String,
    )

    /** Assigns stable category ids to group-titles as it meets them. */
    class CategoryBuilder {
        val list = ArrayList<XtreamLiveCategory>()
        private val ids = HashMap<String, String>()
        fun idFor(title: String): String {
            // A blank group title is filed under "Other".
            val name = title.trim().ifEmpty { "Other" }
            val key = name.lowercase()
            return ids.getOrPut(key) {
                // The id depends only on the lowercased title, so "News" and "news" share one
                // category, and the first spelling seen is kept as its display name.
                val id = "m3u-${stableInt(name.lowercase())}"
                list += XtreamLiveCategory(id, name)
                id
            }
        }
    }

    private fun cacheFile(apiUrl: String): File? {
        val dir = baseDir ?: return null
        val name = MessageDigest.getInstance("SHA-1")
            .digest(apiUrl.trim().toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        return File(dir, "cache_$name.m3u")
    }

    /** The parsed list from memory, else from the disk cache; null when neither has it. */
    fun cached(apiUrl: String): M3uPlaylist? {
        memory[key(apiUrl)]?.let { return it.playlist }
        // Stalker lists are never read from disk here, only from memory.
        if (StalkerSource.isStalker(apiUrl)) return null
        // Promote the disk cache so that only one caller parses per URL.
        return synchronized(diskLocks.getOrPut(key(apiUrl)) { Any() }) {
            memory[key(apiUrl)]?.let { return it.playlist }
            runCatching { loadFromDisk(apiUrl) }.getOrNull()
        }
    }

    /**
     * Loads the disk caches of [apiUrls] into memory on a daemon thread at
     * below-default priority.
     */
    fun warmUp(apiUrls: List<String>) {
        val pending = apiUrls.map { it.trim() }
            .filter { isM3u(it) && !StalkerSource.isStalker(it) && !memory.containsKey(key(it)) }
            .distinct()
        if (pending.isEmpty()) return
        Thread {
            // One thread works through the URLs in turn, and a failure on one URL does not stop
            // the rest.
            for (url in pending) runCatching { cached(url) }
        }.apply {
            isDaemon = true
            priority = Thread.NORM_PRIORITY - 1
            start()
        }
    }

    private fun parseFile(file: File): M3uPlaylist {
        val live = CategoryBuilder()
        val vod = CategoryBuilder()
        val series = CategoryBuilder()
        val channels = ArrayList<XtreamLiveChannel>()
        val streams = ArrayList<XtreamVodStream>()
        val seriesList = LinkedHashMap<Int, XtreamSeries>()
        val episodes = HashMap<Int, MutableList<XtreamEpisode>>()
        val movieUrls = HashMap<Int, String>()
        val liveUrls = HashMap<Int, String>()
        val episodeUrls = HashMap<String, String>()
        val liveIds = HashSet<Int>()
        val movieIds = HashSet<Int>()
        val seriesIds = HashMap<String, Int>()
        val seriesSeen = HashSet<Int>()
        val episodeIds = HashSet<Int>()
        val now = System.currentTimeMillis()
        var order = 0L
        var tvgUrl = ""

        var pendingName: String? = null
        var pendingGroup = ""
        var attrs: Map<String, String> = emptyMap()

        BufferedReader(file.reader()).use { reader ->
            for (rawLine in reader.lineSequence()) {
                val line = rawLine.trim().removePrefix("\uFEFF").trim()
                if (line.isEmpty()) continue
                when {
                    line.startsWith("#EXTM3U", ignoreCase = true) -> {
                        // Header may name the EPG: url-tvg / x-tvg-url / tvg-url.
                        ATTRIBUTE.findAll(line).forEach {
                            val k = it.groupValues[1].lowercase()
                            // The first matching header attribute wins.
                            if ((k == "url-tvg" || k == "x-tvg-url" || k == "tvg-url") && tvgUrl.isEmpty()) {
                            tvgUrl = it.groupValues[2].trim()
                        }
                        }
                    }
                    line.startsWith("#EXTINF", ignoreCase = true) -> {
                        val body = line.substringAfter(':', "")
                        var inQuotes = false
                        var commaIndex = -1
                        // A comma inside a quoted value does not end the attributes. For example,
                        // `-1 group-title="News, Sport",BBC` gives attributes up to `"News,
                        // Sport"` and the name "BBC".
                        for (i in body.indices) {
                            val c = body[i]
                            if (c == '"') inQuotes = !inQuotes
                            else if (c == ',' && !inQuotes) { commaIndex = i; break }
                        }
                        val attrsPart = if (commaIndex >= 0) body.substring(0, commaIndex) else body
                        // Without a comma there is no title, and the name falls back to tvg-name.
                        val namePart = if (commaIndex >= 0) body.substring(commaIndex + 1).trim() else ""

                        val parsed = LinkedHashMap<String, String>()
                        ATTRIBUTE.findAll(attrsPart).forEach {
                            // Attribute keys are not case-significant (M3U8); normalise so a
                            // "Tvg-Logo" / "Group-Title" emitter still resolves.
                            parsed[it.groupValues[1].lowercase()] = it.groupValues[2].trim()
                        }
                        // tvg-type is a strong hint (live / movie / serie...).
                        attrs = parsed
                        pendingName = namePart.ifEmpty { parsed["tvg-name"].orEmpty() }
                        // The group is reset at each #EXTINF, so only an #EXTGRP placed between
                        // #EXTINF and its URL applies.
                        pendingGroup = ""
                    }
                    line.startsWith("#EXTGRP", ignoreCase = true) -> {
                        pendingGroup = line.substringAfter(':', "").trim()
                    }
                    !line.startsWith("#") -> {
                        val lower = line.lowercase()
                        val isStream = lower.startsWith("http://") || lower.startsWith("https://") ||
                            lower.startsWith("rtmp") || lower.startsWith("rtsp") || lower.startsWith("udp://") ||
                            lower.startsWith("rtp://")
                        if (isStream) {
                            // Some emitters omit the #EXTINF title; never drop the
                            // entry for it (the list would come back empty).
                            if (pendingName == null) pendingName = ""
                            if (pendingName!!.isEmpty()) pendingName = line.substringBefore('?').substringAfterLast('/').ifEmpty { line }
                            // group-title wins when present; #EXTGRP is the fallback.
                            val group = (attrs["group-title"] ?: "").ifEmpty { pendingGroup }
                            val entry = Entry(
                                pendingName!!,
                                group,
                                attrs["tvg-logo"].orEmpty(),
                                attrs["tvg-id"].orEmpty(),
                                attrs["tvg-type"].orEmpty(),
                                line,
                            )
                            order += 1
                            val kind = kindOf(entry.url, entry.name, entry.type)

                            when (kind) {
                                Kind.LIVE -> {
                                    // Plain M3U has no stable stream_id: key it on the URL.
                                    val id = uniqueId(stableInt(stableUrl(entry.url)), liveIds)
                                    liveUrls[id] = entry.url
                                    channels += XtreamLiveChannel(
                                        id,
                                        entry.name,
                                        live.idFor(entry.group),
                                        entry.logo,
                                        streamTypeOf(entry.url),
                                        entry.tvgId,
                                    )
                                }
                                Kind.MOVIE -> {
                                    val id = uniqueId(stableInt(stableUrl(entry.url)), movieIds)
                                    movieUrls[id] = entry.url
                                    // now - order makes each entry's value one less than the
                                    // previous entry's, so a descending sort on it keeps file
                                    // order.
                                    streams += XtreamVodStream(
                                        id,
                                        entry.name,
                                        vod.idFor(entry.group),
                                        entry.logo,
                                        extensionOf(entry.url, "mp4"),
                                        "",
                                        now - order,
                                    )
                                }
                                Kind.SERIES -> {
                                    val match = EPISODE.find(entry.name)
                                    val showName = match?.groupValues?.get(1)
                                        ?.trim()?.trimEnd('-', '|', ':', '.', '_')?.trim()
                                        ?.ifEmpty { entry.name } ?: entry.name
                                    // When the title has no SxxExx, for example an entry typed
                                    // series by tvg-type or a /series/ path, it is filed as season
                                    // 1, episode 0, under the whole title.
                                    val season = match?.groupValues?.get(2)?.toIntOrNull() ?: 1
                                    val number = match?.groupValues?.get(3)?.toIntOrNull() ?: 0
                                    val episodeName = match?.groupValues?.get(4)
                                        ?.trim()?.trimStart('-', '|', ':', '.', '_')?.trim().orEmpty()

                                    val categoryId = series.idFor(entry.group)
                                    // The key includes the category id, so the same show name
                                    // under two groups becomes two separate series.
                                    val seriesKey = "$categoryId|$showName".lowercase()
                                    val seriesId = seriesIds.getOrPut(seriesKey) { uniqueId(stableInt(seriesKey), seriesSeen) }
                                    // The first episode met supplies the series logo.
                                    if (!seriesList.containsKey(seriesId)) {
                                        seriesList[seriesId] = XtreamSeries(
                                            seriesId,
                                            showName,
                                            categoryId,
                                            entry.logo,
                                            "",
                                            "",
                                            now - order,
                                        )
                                    }
                                    // Episode ids are unique within the list.
                                    val episodeId = uniqueId(stableInt(entry.url), episodeIds).toString()
                                    episodeUrls[episodeId] = entry.url
                                    episodes.getOrPut(seriesId) { ArrayList() } += XtreamEpisode(
                                        episodeId,
                                        seriesId,
                                        season,
                                        number,
                                        episodeName,
                                        extensionOf(entry.url, "mp4"),
                                        "",
                                        0,
                                        entry.logo,
                                    )
                                }
                            }
                        }
                        // This runs after any non-comment line, stream or not, so a stray line
                        // discards the pending #EXTINF attributes.
                        pendingName = null
                        pendingGroup = ""
                        attrs = emptyMap()
                    }
                }
            }
        }

        // Within a season, episodes without a number (0) sort first.
        val episodesSorted = episodes.mapValues { entry ->
            entry.value.sortedWith(compareBy({ it.season }, { it.episodeNumber }))
        }
        return M3uPlaylist(
            tvgUrl,
            live.list,
            channels,
            vod.list,
            streams,
            series.list,
            seriesList.values.toList(),
            episodesSorted,
            liveUrls,
            movieUrls,
            episodeUrls,
        )
    }

    private fun kindOf(url: String, title: String, tvgType: String): Kind {
        // tvg-type is the strongest signal.
        when (tvgType.lowercase()) {
            "movie", "movies", "vod" -> return Kind.MOVIE
            "serie", "series" -> return Kind.SERIES
            "live" -> return Kind.LIVE
        }
        // The query and fragment are cut before the checks, so "?f=.mp4" does not count as a video
        // extension.
        val u = url.substringBefore('?').substringBefore('#').lowercase()
        if (u.contains("/series/")) return Kind.SERIES
        if (u.contains("/movie/") || u.contains("/movies/")) return Kind.MOVIE
        val ext = VIDEO_EXTENSIONS.any { u.endsWith(".$it") }
        return when {
            // URLs without a video extension, such as .ts, .m3u8 or none at all, are live. A video
            // file is a series episode only when its title has SxxExx.
            !ext -> Kind.LIVE
            EPISODE.matches(title) -> Kind.SERIES
            else -> Kind.MOVIE
        }
    }

    fun streamTypeOf(url: String): String {
        val u = url.substringBefore('?').substringBefore('#').lowercase()
        return when {
            ".m3u8" in u || "m3u8" in url.lowercase() -> "m3u8"
            u.endsWith(".ts") -> "ts"
            VIDEO_EXTENSIONS.any { u.endsWith(".$it") } -> "direct"
            else -> "direct"
        }
    }

    private fun extensionOf(url: String, fallback: String): String {
        val tail = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
        val ext = tail.substringAfterLast('.', "").lowercase()
        // "a/movie.mkv" gives "mkv". Both "a/file.abcdef" (six characters) and "a/noext" give the
        // fallback.
        return if (ext.length in 1..5 && ext.all { it.isLetterOrDigit() }) ext else fallback
    }

    private fun uniqueId(base: Int, taken: MutableSet<Int>): Int {
        var id = base
        // The search wraps from Int.MAX_VALUE to 1, so bumped ids stay positive too.
        while (!taken.add(id)) id = if (id == Int.MAX_VALUE) 1 else id + 1
        return id
    }

    // ---- Xtream API over an M3U list ----------------------------------------
    // An M3U URL whose path is Xtream's get.php carrying credentials (e.g.
    // http://host:port/get.php?username=X&password=Y&type=m3u) is actually an
    // Xtream account: returns its base URL, user and password, or null when the
    // URL does not have that shape.
    fun xtreamFromUrl(apiUrl: String): XtreamApiAccount? {
        return runCatching {
            val u = Uri.parse(apiUrl.trim())
            val scheme = u.scheme?.lowercase() ?: return null
            if (scheme != "http" && scheme != "https") return null
            // The path must end in get.php, compared case-insensitively.
            if (!u.path.orEmpty().lowercase().let { it.endsWith("/get.php") || it == "get.php" }) return null
            val user = u.getQueryParameter("username")?.trim().orEmpty()
            val pass = u.getQueryParameter("password")?.trim().orEmpty()
            if (user.isEmpty() || pass.isEmpty()) return null
            val host = u.host ?: return null
            // The port is kept only when explicit. Uri.getPort is -1 when there is none.
            val port = if (u.port > 0) ":${u.port}" else ""
            XtreamApiAccount("$scheme://$host$port", user, pass)
        }.getOrNull()
    }
}
